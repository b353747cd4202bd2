/*
 * Drives a fingerprint device reached through a USB transport, using a native handle from IDFPRCap
 * for capture and parameters. open brings up the transport, gets the handle, reads the fingerprint
 * image size and registers a sensor-check callback with one of two matching services.
 * isEncryptFirmware chooses that service, and the same choice routes quality scoring and image
 * matching. Call setEncryptFirmware before open, because it only takes effect while no handle is
 * held. close releases the handle and then the transport, and destroy unregisters the callbacks.
 * Open, close, destroy, capture, scoring and matching all synchronize on deviceLock.
 */
package com.quanetia.android.biometric.nidfpsensor;

import android.content.Context;

import com.quanetia.android.biometric.IDFPRCap;
import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.ZKUSBHOSTAPIService;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.nidfpsensor.exception.NIDFPException;
import com.quanetia.zkfinger.FingerprintService;
import com.quanetia.zkfinger.IDFprService;

import java.util.Map;

public class NIDFPSensor extends BiometricDevice implements NIDFPInterface {
    /**
     * Returned as-is by version().
     */
    static final String NIDFPSensorVersion = "2.0.2\t20171207";

    /**
     * Guards the native handle, so it is not opened or closed while a capture, score or match is
     * using it.
     */
    protected Object deviceLock = new Object();

    /**
     * Filled in by open from device parameters; ImageMatch needs an image of at least width times
     * height bytes.
     */
    private int fpImgWidth = 0;
    private int fpImgHeight = 0;

    private int veinImgWidth = 0;
    private int veinImgHeight = 0;

    /**
     * Zero means no device is open; the parameter, capture and match methods all test for it.
     */
    private long mHandle = 0;
    private int mExceptStatus = 0;
    private ZKUSBHOSTAPIService mZKUSBHostAPIService = null;
    private boolean isEncryptFirmware = false;
    /**
     * Ignored while a device is open, so the matching service cannot change under a live handle.
     */
    public  void setEncryptFirmware(boolean encrypt){
        if(0x00 == mHandle){
            isEncryptFirmware = encrypt;
        }
    }
    /**
     * Codes passed to getParameter and setParameter.
     */
    public static final int PARAM_CODE_IMG_WIDTH = 1;
    public static final int PARAM_CODE_IMG_HEIGHT = 2;

    public static final int PARAM_CODE_CAPTURE_MODE = 5;

    public static final int PARAM_CODE_DETECT_FLAG = 10001;
    public static final int PARAM_CODE_DETECT_STATUS = 10002;


    /**
     * Kept so a callback is reused across opens of the same handle and can be unregistered by
     * destroy.
     */
    private ZKFPCallBack zkfpCallBack = null;
    private ZKFPCallBack2 zkfpCallBack2 = null;
    /**
     * Constructor.
     *
     * @param context       Android context.
     * @param transportType Transport type of the device.
     * @param parameters    Initialising parameters.
     */
    public NIDFPSensor(Context context, TransportType transportType, Map<String, Object> parameters) {
        super(context, transportType, parameters);
    }

    @Override
    public void open(int index) throws NIDFPException {
        synchronized (deviceLock) {
            try {
                mExceptStatus = 0;
                transportDevice.init();
                transportDevice.open(index);
                // The cast requires the transport's connection service to be a
                // ZKUSBHOSTAPIService; any other type raises ClassCastException, which this method
                // does not catch.
                mZKUSBHostAPIService = (ZKUSBHOSTAPIService) transportDevice.getConnectionService();
                mHandle = IDFPRCap.openDevice(mZKUSBHostAPIService);
                // A zero handle means the native open failed; the transport is closed so the next
                // open starts from scratch.
                if (0x00 == mHandle) {
                    transportDevice.close(index);
                    throw NIDFPException.openNIDFPSensorFailed(0);
                }
                // This runs after mHandle is set, because getParameter returns 0 while the handle
                // is zero.
                fpImgWidth = getParameter(0, PARAM_CODE_IMG_WIDTH);
                fpImgHeight = getParameter(0, PARAM_CODE_IMG_HEIGHT);

                System.out.println("fingerprint width=" + fpImgWidth
                        + ",height=" + fpImgHeight
                        + "\r\n" +
                        "vein width=" + veinImgWidth
                        +",height=" + veinImgHeight);
                if(isEncryptFirmware) {
                    // The callback is only replaced when there is none or it is bound to an older
                    // handle.
                    if (null == zkfpCallBack2 || zkfpCallBack2.mHandle != mHandle) {
                        zkfpCallBack2 = new ZKFPCallBack2(mHandle);
                        IDFprService.SetCallBack(zkfpCallBack2);
                    }
                }else{
                    if(null == zkfpCallBack || zkfpCallBack.mHandle != mHandle){
                        zkfpCallBack = new ZKFPCallBack(mHandle);
                        FingerprintService.SetCallBack(zkfpCallBack);
                    }
                }

            } catch (BiometricTransportException e) {
                LogHelper.e("Open fingerprint sensor " + index + " failed!" + "Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw NIDFPException.openNIDFPSensorFailed(e.getInternalErrorCode());
            }
        }

    }
    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static  byte[] intToByteArray(int value)
    {
        byte[] b = new byte[4];
        b[0] = (byte) (0xFF & value);
        b[1] = (byte) ((0xFF00 & value) >> 8);
        b[2] = (byte) ((0xFF0000 & value) >> 16);
        // The arithmetic shift may sign-extend, but the byte cast keeps only the low 8 bits.
        b[3] = (byte) ((0xFF000000 & value) >> 24);
        return b;
    }

    /**
     * Inverse of intToByteArray, and b needs at least 4 bytes; the 0xFF masks stop sign extension,
     * so {0x04, 0x03, 0x02, 0x01} gives 0x01020304.
     */
    public static int byteArrayToInt(byte[] b){
        int value = b[0]&0xFF;
        value |= (b[1]&0xFF)<<8;
        value |= (b[2]&0xFF)<<16;
        value |= (b[3]&0xFF)<<24;
        return value;
    }
    /**
     * Does nothing when no device is open; deviceIndex is not used, and value goes out as 4
     * little-endian bytes.
     */
    public void setParameter(int deviceIndex, int code, int value){
        if(0x00 == mHandle){
            return ;
        }

        byte[] paramValue = intToByteArray(value);
        IDFPRCap.setParameter(mHandle,code, paramValue, 4);
    }
    /**
     * Returns 0 when no device is open, which a caller cannot tell apart from a stored zero;
     * deviceIndex is not used.
     */
    public int getParameter(int deviceIndex, int code){
        if(0x00 == mHandle){
            return 0;
        }
        byte[] paramValue = new byte[4];
        int[] paramSize = new int[1];
        paramSize[0] = 4;
        IDFPRCap.getParameter(mHandle,code, paramValue, paramSize);
        return byteArrayToInt(paramValue);
    }

    @Override
    public void close(int index) throws NIDFPException {
        synchronized (deviceLock) {
            try {
                // The handle is zeroed before the transport calls, so if those throw, later calls
                // still see the device as not open.
                if(0x00 != mHandle){
                    IDFPRCap.closeDevice(mHandle);
                    mHandle = 0x00;
                }
                transportDevice.close(index);
                // The transport is freed only after it has been closed.
                transportDevice.free(index);
            } catch (BiometricTransportException e) {
                LogHelper.e("Close fingerprint sensor " + index + " failed!" + "Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw NIDFPException.closeNIDFPSensorFailed(e.getInternalErrorCode());
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (deviceLock) {
            // Both kinds are checked because a reopen with a different firmware setting could have
            // registered the other kind.
            if (null != zkfpCallBack2) {
                IDFprService.ResetCallBack(zkfpCallBack2);
                zkfpCallBack2 = null;
            }
            if(null != zkfpCallBack){
                FingerprintService.ResetCallBack(zkfpCallBack);
                zkfpCallBack = null;
            }
            transportDevice.destroy();
        }
    }

    public int getExceptStatus() {
        return mExceptStatus;
    }

    /**
     * The caller sizes outImage, and its full length is offered to the capture. A non-positive
     * result becomes CaptureFail carrying that value, and with no open device this throws the
     * open-failure exception.
     */
    public void GetFPRawData(int deviceIndex, byte[] outImage) throws NIDFPException {
        synchronized (deviceLock) {
            if (0x00 == mHandle) {
                throw NIDFPException.openNIDFPSensorFailed(0);
            }

            int ret = IDFPRCap.capture(mHandle, outImage, outImage.length);
            if (ret <= 0) {
                throw NIDFPException.CaptureFail(ret);
            }
        }
    }
    /**
     * Does not check for an open device; ret is the chosen service's own result.
     */
    public int getQualityScore(byte[] image, byte[] score) {
        synchronized (deviceLock) {
            int ret = 0x00;
            if(isEncryptFirmware){
                ret = IDFprService.FP_GetQualityScore(image,score);
            }else {
                ret = FingerprintService.FP_GetQualityScore(image, score);
            }
            return ret;
        }
    }
    /**
     * Returns 0.0 with no device, null input, an image shorter than width times height (256x360
     * needs 92160 bytes) or a feature under 512 bytes. The native result is only logged, and the
     * score is read from retScore either way.
     */
    public float ImageMatch(int deviceIndex,byte[] fpImg, byte[] feature){
        synchronized (deviceLock) {
            float score = 0.0f;
            if (mHandle == 0x00) {
                return score;
            }
            if (null == fpImg || null == feature) {
                return score;
            }
            if (fpImg.length < (fpImgWidth * fpImgHeight) || feature.length < 512) {
                return score;
            }
            float[] retScore = new float[1];
            int ret = 0;
            if(isEncryptFirmware){
                ret = IDFprService.FP_ImageMatch(fpImg, feature, retScore);
            }else{
                ret = FingerprintService.FP_ImageMatch(fpImg, feature,retScore);
            }
            score = retScore[0];
            LogHelper.i("FP_ImageMatch ret=" + ret
                    + ",score=" + score);
            return score;
        }
    }
    public int getFpImgWidth() {
        return fpImgWidth;
    }
    public int getFpImgHeight() {
        return fpImgHeight;
    }
    /**
     * Bound to the handle it was created with; when the plain service asks for CheckSensor, it
     * queries IDFPRCap on that handle and logs the result.
     */
    class ZKFPCallBack implements FingerprintService.CBInterface{
        long mHandle = 0;
        ZKFPCallBack(long handle){
            mHandle = handle;
        }
        @Override
        public int CheckSensor(int sensor) {
            int ret = IDFPRCap.checkSensor(mHandle,sensor);
            LogHelper.i("CheckSensor code:" + sensor + ",ret:" + ret);
            return ret;
        }
    }
    /**
     * Same forwarding for the encrypted-firmware service, without logging.
     */
    class ZKFPCallBack2 implements IDFprService.CBInterface{
        long mHandle = 0;
        ZKFPCallBack2(long handle){
            mHandle = handle;
        }
        @Override
        public int CheckSensor(int sensor) {
            return IDFPRCap.checkSensor(mHandle,sensor);
        }
    }
    public static String version(){
        return NIDFPSensorVersion;
    }
}
