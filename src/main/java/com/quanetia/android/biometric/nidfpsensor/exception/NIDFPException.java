/*
 * Sensor failure with a fixed message for the step that failed and an internal code; the tests
 * compare that code with USBTransportDevice's NO_DEVICE and NO_PERMISSION.
 */
package com.quanetia.android.biometric.nidfpsensor.exception;

public class NIDFPException extends Exception {
    private final int internalErrorCode;

    /**
     * Private, so instances come only from the factories below, each fixing the message.
     */
    private NIDFPException(String message, int internalErrorCode) {
        super(message);
        this.internalErrorCode = internalErrorCode;
    }

    public static NIDFPException openNIDFPSensorFailed(int internalErrorCode) {
        return new NIDFPException("Open failed", internalErrorCode);
    }

    public static NIDFPException closeNIDFPSensorFailed(int internalErrorCode) {
        return new NIDFPException("Close failed", internalErrorCode);
    }

    public static NIDFPException CaptureFail(int internalErrorCode) {
        return new NIDFPException("Capture failed", internalErrorCode);
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
