/*
 * Process-wide static settings: the capture-only flag that makes both wrapper services return -1,
 * and the native library name, which defaults to zkfinger12.
 */
package com.quanetia.zkfinger;

public class ZKFingerConfig {
    private static String libzkfingername = "zkfinger12";
    private static boolean bOnlyCapture = false;

    public static void setOnlyCapture(boolean bFlag){
        bOnlyCapture = bFlag;
    }

    public static boolean isOnlyCapture(){
        return bOnlyCapture;
    }

    /*
           native fingerprint library name, default is "zkfinger12"
     */
    public static void setZKFingerLibName(String libName){
        libzkfingername = libName;
    }

    public static String getZKFingerLibName(){
        return  libzkfingername;
    }
}
