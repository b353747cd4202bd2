package com.quanetia.zkfinger;

public class IDFprService {
    static{
        System.loadLibrary("zksensorcore");
        System.loadLibrary("IDFpr2");
    }

    public interface  CBInterface{
        public int CheckSensor(int sensor);
    }

    public native static int FP_ImageMatch(byte[] image1, byte[] image2, float[] score);
    public native static int FP_GetQualityScore(byte[] image, byte[] score);


    public native static int FP_GetVersion(byte[] version);

    /**
     * Registers the object whose CheckSensor the library calls; pass the same object to
     * ResetCallBack to remove it.
     */
    public native static void SetCallBack(CBInterface cb);

    public native static void ResetCallBack(CBInterface cb);
}
