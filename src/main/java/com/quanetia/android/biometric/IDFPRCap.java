/*
 * Static wrappers over native code load both libraries at class initialization; openDevice returns
 * a long handle that the other calls take until closeDevice.
 */
package com.quanetia.android.biometric;

public class IDFPRCap {
    static{
        System.loadLibrary("zksensorcore");
        System.loadLibrary("idfprcap");
    }

    public native static long openDevice(Object service);
    public native static  int closeDevice(long hDevice);
    public native static int setParameter(long hDevice, int code, byte[] value, int size);
    /**
     * The size is passed as an int array so the native side can report a length back.
     */
    public native static int getParameter(long hDevice, int code, byte[] value, int[] size);
    public native static int capture(long hDevice, byte[] buf, int size);
    public native static int checkSensor(long hDevice, int sensor);
}
