/*
 * Wraps an open USB connection so callers can issue control transfers; USBTransportDevice creates
 * it after claiming the interface and hands it out through getConnectionService.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.hardware.usb.UsbDeviceConnection;

public class ZKUSBHOSTAPIService {
    private final UsbDeviceConnection connection;

    public ZKUSBHOSTAPIService(UsbDeviceConnection connection) {
        this.connection = connection;
    }

    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
    }
}
