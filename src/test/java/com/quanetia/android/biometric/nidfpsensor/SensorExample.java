/*
 * Builds the sensor setup the tests share and runs it end to end on files. attach registers one
 * simulated USB device with Robolectric's UsbManager shadow, and newSensor makes a sensor whose
 * parameters carry that device's ids, so its init can find it. run opens the sensor, captures each
 * comma-separated file named by the fingers property, prints its quality, saves the first template
 * and compares each later one against it by identify and ImageMatch.
 */
package com.quanetia.android.biometric.nidfpsensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The example that the README runs, on Robolectric as the Android host. */
@RunWith(RobolectricTestRunner.class)
public class SensorExample {
    /** The host's part: it attaches the USB sensor, with or without the app's permission. */
    static void attach(boolean permission) {
        UsbConfiguration configuration = new UsbConfiguration(1, "sensor", 0, 0);
        // One interface at index 0, which USBTransportDevice claims on open.
        configuration.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, "sensor", 255, 0, 0)});
        // The vendor and product ids here must equal VID and PID in newSensor, or init skips the
        // device.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1b55, 0x0120, 0, 0, 0, null, null, "1",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Context context = RuntimeEnvironment.getApplication();
        // The permission flag decides what UsbManager.hasPermission reports, so false makes open
        // fail with NO_PERMISSION.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
    }

    static NIDFPSensor newSensor() {
        Map<String, Object> parameters = new HashMap<>();
        // Autoboxed to Integer, which init's equals needs to match the device's ids.
        parameters.put("VID", 0x1b55);
        parameters.put("PID", 0x0120);
        return new NIDFPSensor(RuntimeEnvironment.getApplication(), TransportType.USB, parameters);
    }

    @Test
    public void run() throws Exception {
        attach(true);
        NIDFPSensor sensor = newSensor();
        sensor.open(0);
        int width = sensor.getFpImgWidth(), height = sensor.getFpImgHeight();
        System.out.println("image size " + width + " x " + height);
        ZKFingerService.init();
        byte[] image = new byte[width * height], first = null;
        // The fingers property must be set; each file becomes the capture source in turn.
        for (String file : System.getProperty("fingers").split(",")) {
            System.setProperty("idfprcap.finger", file);
            sensor.GetFPRawData(0, image);
            // Fresh buffers each pass, so first keeps the first file's template after later
            // extracts.
            byte[] quality = new byte[1], template = new byte[2048], idstr = new byte[256];
            sensor.getQualityScore(image, quality);
            ZKFingerService.extract(image, width, height, template, new int[1]);
            System.out.print(file + ": quality " + quality[0]);
            if (first == null) {
                ZKFingerService.save(first = template, "first");
            } else {
                // identify searches the database with threshold 70 and up to 10 results; idstr is
                // trimmed before printing.
                System.out.print(", identify finds " + ZKFingerService.identify(template, idstr, 70, 10) + " ["
                        + new String(idstr).trim() + "], ImageMatch with the first " + sensor.ImageMatch(0, image, first));
            }
            System.out.println();
        }
        ZKFingerService.free();
        sensor.close(0);
        sensor.destroy();
    }
}
