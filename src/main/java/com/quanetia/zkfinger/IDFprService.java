/*
 * Exposes native fingerprint routines as static JNI methods. The FP_ calls return int values and
 * pass results back through caller-supplied arrays such as score and featureLen.
 */
package com.quanetia.zkfinger;

public class IDFprService {

    static {
        // This runs once on class initialization, so both libraries are loaded, zksensorcore
        // first, before any native method here is called.
        System.loadLibrary("zksensorcore");
        System.loadLibrary("IDFpr2");
    }

    public interface CBInterface {
        public int CheckSensor(int sensor);
    }

    public static native int FP_Begin();
    public static native int FP_End();
    public static native int FP_ImageMatch(byte[] image, byte[] temp, float[] score);
    public static native int FP_GetQualityScore(byte[] image, byte[] score);
    /**
     * The feature and featureLen arrays are outputs, so the caller allocates both.
     */
    public static native int FP_FeatureExtract(byte ftType,byte ftFlag,byte[] image,int width,int height, byte[] feature,int[] featureLen);
    public static native int FP_FeatureMatch(int nLen1,byte[] feature1,int nLen2,byte[] feature2,float[] fScore);
    public static native int FP_GetVersion(byte[] version);

    /**
     * Registers the object whose CheckSensor the library calls; pass the same object to
     * ResetCallBack to remove it.
     */
    public static native void SetCallBack(CBInterface cb);
    public static native void ResetCallBack(CBInterface cb);
}
