/*
 * Declares static native calls into the fingerprint libraries for templates, a template database,
 * image matching and quality, plus a sensor callback. The static block loads both libraries when
 * the class is first used, so every native call below depends on those loads succeeding.
 */
package com.quanetia.zkfinger;

public class FingerprintService {

    static {
        // Both loads run on first use of the class; a missing library raises UnsatisfiedLinkError
        // there, before any native call.
        System.loadLibrary("zksensorcore");
        System.loadLibrary(ZKFingerConfig.getZKFingerLibName());
    }

    public interface CBInterface {
        public int CheckSensor(int sensor);
    }

    public native static int version(byte[] version);
    public native static int init(int[] limit);
    public native static int close();
    public native static int verify(byte[] temp1, byte[] temp2);
    public native static int verifyId(byte[] temp, String id);
    public native static int identify(byte[] temp, byte[] idstr, int threshold, int count);
    public native static int merge(byte[] temp1, byte[] temp2, byte[] temp3, byte[] temp);
    public native static int save(byte[] temp, String id);
    public native static int get(byte[] temp, String id);
    public native static int del(String id);
    public native static int clear();
    public native static int count();
    public native static int extract(byte[] rawImage, int width, int height, byte[] temp, int[] quality);
    public native static int setParameter(int optCode, int value);
    public native static int getTemplateQuality(byte[] temp);
    public native static int FP_ImageMatch(byte[] image, byte[] temp, float[] score);
    public native static int FP_GetQualityScore(byte[] image, byte[] score);

    public native static void SetCallBack(CBInterface cb);
    public native static void ResetCallBack(CBInterface cb);
}
