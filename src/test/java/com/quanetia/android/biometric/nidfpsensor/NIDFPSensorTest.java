/*
 * Runs a sensor on Robolectric against a simulated USB device: it attaches the device, opens the
 * sensor, feeds it synthetic finger images through a file named by a system property, and checks
 * capture, quality scoring and image matching against a template. Finger images come from seeded
 * random bytes, so two takes of one seed differ only in their greyed start. The failure test
 * checks the internal codes for a missing device or permission, and that capture throws without a
 * finger or after close.
 */
package com.quanetia.android.biometric.nidfpsensor;

import static org.junit.Assert.*;

import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;
import com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService;
import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NIDFPSensorTest {
    private final NIDFPSensor sensor = SensorExample.newSensor();
    private final byte[] image = new byte[360 * 256];

    /**
     * Runs after every test, including ones where open failed, so close and destroy must not throw
     * on a sensor that is not open.
     */
    @After
    public void closeAndDestroy() throws Exception {
        sensor.close(0);
        sensor.destroy();
    }

    /** A finger's 360 x 256 image; take n greys its first n thousand bytes. */
    private static byte[] finger(long finger, int take) {
        byte[] image = new byte[360 * 256];
        new Random(finger).nextBytes(image);
        // For example take 2 sets bytes 0 to 1999 to 128, so finger(1, 1) and finger(1, 2) agree
        // from byte 2000 on.
        Arrays.fill(image, 0, take * 1000, (byte) 128);
        return image;
    }

    private static void putOnSensor(byte[] finger) throws Exception {
        // Writes the image to target/finger.raw and points the property at it; the tests expect
        // capture to fail once the property is cleared.
        System.setProperty("idfprcap.finger", Files.write(Paths.get("target/finger.raw"), finger).toString());
    }

    private void capturesScoresAndMatches(boolean encryptFirmware) throws Exception {
        SensorExample.attach(true);
        sensor.setEncryptFirmware(encryptFirmware);
        sensor.open(0);
        // Either orientation passes, as only the product 92160 is checked.
        assertEquals(360 * 256, sensor.getFpImgWidth() * sensor.getFpImgHeight());
        sensor.setParameter(0, NIDFPSensor.PARAM_CODE_CAPTURE_MODE, 70000);
        assertEquals(70000, sensor.getParameter(0, NIDFPSensor.PARAM_CODE_CAPTURE_MODE));
        byte[] template = new byte[2048], quality = new byte[1];
        ZKFingerService.extract(finger(1, 1), 360, 256, template, new int[1]);
        putOnSensor(finger(1, 2));
        sensor.GetFPRawData(0, image);
        sensor.getQualityScore(image, quality);
        assertTrue(quality[0] > 0);
        float same = sensor.ImageMatch(0, image, template);
        putOnSensor(finger(2, 2));
        sensor.GetFPRawData(0, image);
        // The same finger must score above 80 and another finger more than 30 lower; same is read
        // before the second capture overwrites image.
        assertTrue(same > 80 && sensor.ImageMatch(0, image, template) < same - 30);
        sensor.close(0);
        // After close scoring returns -2, and after reopening the same image scores with a return
        // of 1.
        assertEquals(-2, sensor.getQualityScore(image, quality));
        sensor.open(0);
        assertEquals(1, sensor.getQualityScore(image, quality));
    }

    @Test
    public void opensCapturesScoresMatchesAndCloses() throws Exception {
        capturesScoresAndMatches(false);
    }

    @Test
    public void scoresAndMatchesThroughIDFprServiceWithEncryptFirmware() throws Exception {
        capturesScoresAndMatches(true);
    }

    @Test
    public void openWithoutSensorOrPermissionAndCaptureWithoutFingerOrAfterCloseThrow() throws Exception {
        assertEquals(USBTransportDevice.NO_DEVICE, assertThrows(NIDFPException.class, () -> sensor.open(0)).getInternalErrorCode());
        SensorExample.attach(false);
        assertEquals(USBTransportDevice.NO_PERMISSION, assertThrows(NIDFPException.class, () -> sensor.open(0)).getInternalErrorCode());
        SensorExample.attach(true);
        sensor.open(0);
        System.clearProperty("idfprcap.finger");
        assertThrows(NIDFPException.class, () -> sensor.GetFPRawData(0, image));
        // A finger is placed first so the last failure comes from the closed sensor, not from a
        // missing image.
        putOnSensor(finger(1, 1));
        sensor.close(0);
        assertThrows(NIDFPException.class, () -> sensor.GetFPRawData(0, image));
    }
}
