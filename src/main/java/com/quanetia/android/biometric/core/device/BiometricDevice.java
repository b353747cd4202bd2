/*
 * Base for biometric devices: the constructor always builds a USB transport from the context and
 * parameters, whatever transport type is passed, and keeps it for subclasses.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;

import java.util.Map;

public abstract class BiometricDevice {
    protected USBTransportDevice transportDevice;

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> parameters) {
        // USB is the only transport type.
        transportDevice = new USBTransportDevice(context, parameters);
    }
}
