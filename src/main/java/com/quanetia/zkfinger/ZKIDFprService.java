/*
 * Static wrapper over IDFprService's FP_ functions, each returning -1 without a native call when
 * ZKFingerConfig is in capture-only mode. imageMatch2 chains two feature extractions and one
 * feature match to compare two raw images.
 */
package com.quanetia.zkfinger;

public class ZKIDFprService {
    public static int init() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return IDFprService.FP_Begin();
    }

    public static int free() {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return IDFprService.FP_End();
    }

    public static int imageMatch(byte[] bitmapImage, byte[] temp, float[] score) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return IDFprService.FP_ImageMatch(bitmapImage, temp, score);
    }

    public static int gtQualityScore(byte[] bitmapImage, byte[] score) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return IDFprService.FP_GetQualityScore(bitmapImage, score);
    }

    public static int getVersion(byte[] libVersion) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        return IDFprService.FP_GetVersion(libVersion);
    }


    /**
     * Returns 0 if either extraction fails, otherwise FP_FeatureMatch's result, with the score
     * written into score[0].
     */
    public static int imageMatch2(byte[] rawimage1, byte[] rawimage2, float[] score) {
        if(ZKFingerConfig.isOnlyCapture()){
            return -1;
        }
        byte[] feature1 = new byte[2048];
        byte[] feature2 = new byte[2048];
        int[] lenFeature1 = new int[1];
        int[] lenFeature2 = new int[1];
        // Reset first so that an early return on failed extraction leaves score[0] at 0.
        score[0] = 0;

        try {
            // Each length starts at the 2048-byte buffer capacity; whatever value it holds after
            // extraction is the length passed to FP_FeatureMatch.
            lenFeature1[0] = 2048;
            lenFeature2[0] = 2048;
            int ret = IDFprService.FP_FeatureExtract((byte)(-1), (byte)(11), rawimage1,  360, 256, feature1, lenFeature1);
            // Only 1 counts as success; any other code ends the comparison with return 0.
            if (1 != ret) {
                return 0;
            }
            ret = IDFprService.FP_FeatureExtract((byte)(-1), (byte)(11), rawimage2,  360, 256, feature2, lenFeature2);
            if (1 != ret) {
                return 0;
            }
            // Both features and their lengths go to the native match, which fills score[0]; its
            // return code is passed back unchanged.
            ret = IDFprService.FP_FeatureMatch(lenFeature1[0], feature1, lenFeature2[0], feature2, score);
            return ret;
        } finally {
            feature1 = null;
            feature2 = null;
            lenFeature1 = null;
            lenFeature2 = null;
        }
    }
}
