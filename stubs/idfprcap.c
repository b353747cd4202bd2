/* Stand-in for the vendor's libidfprcap (IDFPRCap), a sensor that talks once to the USB connection service on
 * opening; its finger is the grey raw image file that the system property idfprcap.finger names. */
#include <stdio.h>
#include <jni.h>

#define F(name) Java_com_quanetia_android_biometric_IDFPRCap_##name
#define PARAMS 32

/* The handle of the one sensor, 0 when closed, a new one on each opening, and its int parameters by code */
static jlong opened, opens;
static int params;
static jint codes[PARAMS], values[PARAMS];

static int is_open(jlong handle) {
    return handle != 0 && handle == opened;
}

/* The parameter under code, added if add is set; NULL if none or no sensor is open */
static jint *param(jlong handle, jint code, int add) {
    if (!is_open(handle)) return NULL;
    for (int i = 0; i < params; i++) if (codes[i] == code) return &values[i];
    if (!add || params == PARAMS) return NULL;
    codes[params] = code;
    return &values[params++];
}

jlong F(openDevice)(JNIEnv *env, jclass c, jobject service) {
    if (service == NULL || opened) return 0;
    jmethodID transfer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), "controlTransfer", "(IIII[BII)I");
    /* GET_STATUS of the device */
    jint got = (*env)->CallIntMethod(env, service, transfer, 0x80, 0, 0, 0, (*env)->NewByteArray(env, 2), 2, 1000);
    if ((*env)->ExceptionCheck(env) || got < 0) return 0;
    opened = ++opens, params = 0;
    *param(opened, 1, 1) = 360; /* image width */
    *param(opened, 2, 1) = 256; /* image height */
    return opened;
}

jint F(closeDevice)(JNIEnv *env, jclass c, jlong handle) {
    if (!is_open(handle)) return -1;
    return opened = 0;
}

/* A value is an int of 4 bytes in the host's order, little-endian as NIDFPSensor's. */
jint F(setParameter)(JNIEnv *env, jclass c, jlong handle, jint code, jbyteArray value, jint size) {
    jint *kept = size == 4 ? param(handle, code, 1) : NULL;
    if (kept == NULL) return -1;
    (*env)->GetByteArrayRegion(env, value, 0, 4, (jbyte *) kept);
    return 0;
}

jint F(getParameter)(JNIEnv *env, jclass c, jlong handle, jint code, jbyteArray value, jintArray size) {
    jint *kept = param(handle, code, 0), four = 4;
    if (kept == NULL) return -1;
    (*env)->SetByteArrayRegion(env, value, 0, 4, (jbyte *) kept);
    (*env)->SetIntArrayRegion(env, size, 0, 1, &four);
    return 0;
}

/* Copies width x height bytes of the finger's image into buf and returns that count; 0 when there is no finger. */
jint F(capture)(JNIEnv *env, jclass c, jlong handle, jbyteArray buf, jint size) {
    if (!is_open(handle)) return -1;
    int n = *param(handle, 1, 0) * *param(handle, 2, 0), got = 0;
    if (n <= 0 || size < n || (*env)->GetArrayLength(env, buf) < n) return -2;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, property, (*env)->NewStringUTF(env, "idfprcap.finger"));
    if (path == NULL) return 0;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    jbyte *image = (*env)->GetByteArrayElements(env, buf, NULL);
    if (file != NULL) got = (int) fread(image, 1, n, file), fclose(file);
    (*env)->ReleaseByteArrayElements(env, buf, image, got == n ? 0 : JNI_ABORT);
    return got == n ? n : 0;
}

jint F(checkSensor)(JNIEnv *env, jclass c, jlong handle, jint sensor) {
    return is_open(handle);
}
