/*
 * Finds attached USB devices whose vendor and product ids match the parameters, opens one by its
 * index in that list, claims its first interface and wraps the connection in a service for control
 * transfers. Calls run in order: init fills the list, open needs an index into it, close releases
 * the interface and connection, free drops the service, and destroy empties the list. The
 * connection, interface and service fields hold one open device at a time.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The attached USB devices with the vendor and product ids under "VID" and "PID" in the parameters */
public class USBTransportDevice {
    /** Internal error codes */
    public static final int NO_DEVICE = -1, NO_PERMISSION = -2, OPEN_FAILED = -3;

    private final UsbManager usbManager;
    private final Map<String, Object> parameters;
    /**
     * Filled only by init; open indexes into it, so an empty list makes every open fail with
     * NO_DEVICE.
     */
    private final List<UsbDevice> devices = new ArrayList<>();
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private ZKUSBHOSTAPIService service;

    public USBTransportDevice(Context context, Map<String, Object> parameters) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.parameters = parameters;
    }

    public void init() {
        devices.clear();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Both keys must be present and hold Integer values, since equals compares them with
            // the boxed int ids; a value of another numeric type would never match.
            if (parameters.get("VID").equals(device.getVendorId()) && parameters.get("PID").equals(device.getProductId())) {
                devices.add(device);
            }
        }
    }

    public void open(int index) throws BiometricTransportException {
        if (index < 0 || index >= devices.size()) {
            throw failure("No USB device " + index, NO_DEVICE);
        }
        UsbDevice device = devices.get(index);
        if (!usbManager.hasPermission(device)) {
            throw failure("No USB permission", NO_PERMISSION);
        }
        connection = usbManager.openDevice(device);
        usbInterface = device.getInterface(0);
        // Either failure runs close, which does nothing when openDevice returned null, so no
        // connection stays open.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            close(index);
            throw failure("USB open failed", OPEN_FAILED);
        }
        service = new ZKUSBHOSTAPIService(connection);
    }

    private static BiometricTransportException failure(String message, int internalErrorCode) {
        return new BiometricTransportException(message, BiometricTransportException.TRANSPORT_FAILED, internalErrorCode);
    }

    /**
     * The index is not used; it acts on whichever connection open stored, and a second call finds
     * the field null and does nothing.
     */
    public void close(int index) throws BiometricTransportException {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    public void free(int index) {
        service = null;
        usbInterface = null;
    }

    public void destroy() {
        devices.clear();
    }

    public Object getConnectionService() {
        return service;
    }
}
