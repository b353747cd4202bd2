package com.quanetia.zkfinger;

public class IDFprService {

    static {
        System.loadLibrary("zksensorcore");
        System.loadLibrary("IDFpr2");
    }

    public interface CBInterface {
        public int CheckSensor(int k);
    }

    public static native int FP_Begin();
    public static native int FP_End();
    public static native int FP_ImageMatch(byte[] i1, byte[] i2, float[] b);
    public static native int FP_GetQualityScore(byte[] i1, byte[] b);
    public static native int FP_FeatureExtract(byte ftType,byte ftFlag,byte[] i1,int w,int h, byte[] b1,int[] b2);
    public static native int FP_FeatureMatch(int nLen1,byte[] b1,int nLen2,byte[] b2,float[] fScore);
    public static native int FP_GetVersion(byte[] b);

    /**
     * Registers the object whose CheckSensor the library calls; pass the same object to
     * ResetCallBack to remove it.
     */
    public static native void SetCallBack(CBInterface p);
    public static native void ResetCallBack(CBInterface p);
}
