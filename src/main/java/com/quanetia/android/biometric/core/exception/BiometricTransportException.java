/*
 * Transport failure carrying two codes: a general one, which USBTransportDevice always sets to
 * TRANSPORT_FAILED, and an internal one naming the cause, such as NO_DEVICE or NO_PERMISSION.
 */
package com.quanetia.android.biometric.core.exception;

public class BiometricTransportException extends Exception {
    public static final int TRANSPORT_FAILED = -1;

    private final int errorCode;
    private final int internalErrorCode;

    public BiometricTransportException(String message, int errorCode, int internalErrorCode) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
