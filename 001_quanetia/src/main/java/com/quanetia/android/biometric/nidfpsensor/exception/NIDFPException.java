package com.quanetia.android.biometric.nidfpsensor.exception;

public class NIDFPException extends Exception {
    public static final int OPEN_FAILED = -1, CLOSE_FAILED = -2, CAPTURE_FAILED = -3;

    private final int errorCode;
    private final int internalErrorCode;

    private NIDFPException(String message, int errorCode, int internalErrorCode) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public static NIDFPException openNIDFPSensorFailed(int internalErrorCode) {
        return new NIDFPException("Open failed", OPEN_FAILED, internalErrorCode);
    }

    public static NIDFPException closeNIDFPSensorFailed(int internalErrorCode) {
        return new NIDFPException("Close failed", CLOSE_FAILED, internalErrorCode);
    }

    public static NIDFPException CaptureFail(int internalErrorCode) {
        return new NIDFPException("Capture failed", CAPTURE_FAILED, internalErrorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
