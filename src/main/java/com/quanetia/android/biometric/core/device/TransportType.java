/*
 * Lists the transports a device can be attached by; USB is the only one.
 */
package com.quanetia.android.biometric.core.device;

/** How a biometric device is attached */
public enum TransportType {
    USB
}
