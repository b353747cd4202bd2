/*
 * Lifecycle of a sensor by index: open, close, then destroy; open and close may throw
 * NIDFPException.
 */
package com.quanetia.android.biometric.nidfpsensor;

import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;

public interface NIDFPInterface {
    void open(int index) throws NIDFPException;

    void close(int index) throws NIDFPException;

    void destroy();
}
