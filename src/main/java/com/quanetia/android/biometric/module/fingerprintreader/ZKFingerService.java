/*
 * Static facade over the fingerprint template engine in FingerprintService, covering init and
 * close, verify, identify, merge, save, get, delete, clear, count, extract and parameter calls.
 * When ZKFingerConfig's capture-only flag is set, every method except version returns -1 and does
 * not reach the native service. init and free share the static bInitialized flag: a second init
 * returns 0 without calling the native init again, and free only calls close after a successful
 * init. The other methods do not check that flag and pass their arguments and result codes
 * straight through.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.zkfinger.FingerprintService;
import com.quanetia.zkfinger.ZKFingerConfig;

public class ZKFingerService {
    /**
     * Set only when FingerprintService.init returns 0 and cleared by free, so it tracks whether
     * close is still owed.
     */
    private static boolean bInitialized = false;
    public static int version(byte[] version) {
        return FingerprintService.version(version);
    }

    /**
     * Returns -1 in capture-only mode, 0 if already initialized, otherwise whatever the native
     * init returns.
     */
    public static int init() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        if(bInitialized){
            return 0;
        }
        // One-element out array the native init needs; the value it writes is never read here.
        int[] limit = new int[1];
        int ret = FingerprintService.init(limit);
        if(0 == ret){
            bInitialized = true;
        }
        return ret;
    }

    /**
     * If init never succeeded this returns 0 without calling close.
     */
    public static int free() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        int ret = 0;
        if(bInitialized){
            ret = FingerprintService.close();
            // Cleared whatever close returns, so a failed close is not retried by a later free.
            bInitialized = false;
        }
        return ret;
    }

    public static int verify(byte[] temp1, byte[] temp2) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.verify(temp1, temp2);
    }

    public static int verifyId(byte[] temp, String id) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.verifyId(temp, id);
    }

    public static int identify(byte[] temp, byte[] idstr, int threshold, int count) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.identify(temp, idstr, threshold, count);
    }

    public static int merge(byte[] temp1, byte[] temp2, byte[] temp3, byte[] temp) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.merge(temp1, temp2, temp3, temp);
    }

    public static int save(byte[] temp, String id) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.save(temp, id);
    }

    public static int get(byte[] temp, String id) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.get(temp, id);
    }

    public static int del(String id) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.del(id);
    }

    public static int clear() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.clear();
    }

    public static int count() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.count();
    }


    public static int extract(byte[] rawImage, int width, int height, byte[] temp, int[] quality) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.extract(rawImage, width, height, temp, quality);
    }

    public static int setParameter(int optCode, int value) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.setParameter(optCode, value);
    }

    public static int getTemplateQuality(byte[] temp) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return FingerprintService.getTemplateQuality(temp);
    }
}
