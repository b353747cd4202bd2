/* Stand-in for the vendor's libzksensorcore (see zksensorcore.h); it also keeps the CheckSensor callbacks. */
#include <math.h>
#include "zksensorcore.h"

static void deviations(const unsigned char *t, double *dev) {
    double mean = 0;
    for (int i = 0; i < TEMPLATE_LEN; i++) mean += t[i] / (double) TEMPLATE_LEN;
    for (int i = 0; i < TEMPLATE_LEN; i++) dev[i] = t[i] - mean;
}

float qs_match(const unsigned char *a, const unsigned char *b) {
    double da[TEMPLATE_LEN], db[TEMPLATE_LEN], ab = 0, aa = 0, bb = 0;
    deviations(a, da);
    deviations(b, db);
    for (int i = 0; i < TEMPLATE_LEN; i++) ab += da[i] * db[i], aa += da[i] * da[i], bb += db[i] * db[i];
    return aa == 0 || bb == 0 || ab <= 0 ? 0 : (float) (100 * ab / sqrt(aa * bb));
}

int qs_quality(const unsigned char *tpl) {
    double dev[TEMPLATE_LEN], var = 0;
    deviations(tpl, dev);
    for (int i = 0; i < TEMPLATE_LEN; i++) var += dev[i] * dev[i] / TEMPLATE_LEN;
    return sqrt(var) > 50 ? 100 : (int) (2 * sqrt(var));
}

int qs_image_template(JNIEnv *env, jbyteArray image, int n, unsigned char *tpl) {
    if (image == NULL || (*env)->GetArrayLength(env, image) < n) return -1;
    if (n < 0) n = (*env)->GetArrayLength(env, image);
    if (n < TEMPLATE_LEN) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, image, NULL);
    for (int i = 0; i < TEMPLATE_LEN; i++) {
        long from = (long) i * n / TEMPLATE_LEN, to = (long) (i + 1) * n / TEMPLATE_LEN, sum = 0;
        for (long k = from; k < to; k++) sum += (unsigned char) bytes[k];
        tpl[i] = (unsigned char) (sum / (to - from));
    }
    (*env)->ReleaseByteArrayElements(env, image, bytes, JNI_ABORT);
    return qs_quality(tpl);
}

int qs_get_template(JNIEnv *env, jbyteArray array, unsigned char *tpl) {
    if (array == NULL || (*env)->GetArrayLength(env, array) < TEMPLATE_LEN) return 0;
    (*env)->GetByteArrayRegion(env, array, 0, TEMPLATE_LEN, (jbyte *) tpl);
    return 1;
}

static void set_callback(JNIEnv *env, jobject *kept, jobject cb) {
    if (*kept != NULL) (*env)->DeleteGlobalRef(env, *kept);
    *kept = cb != NULL ? (*env)->NewGlobalRef(env, cb) : NULL;
}

static void reset_callback(JNIEnv *env, jobject *kept, jobject cb) {
    if (*kept != NULL && (*env)->IsSameObject(env, *kept, cb)) set_callback(env, kept, NULL);
}

static int sensor_ready(JNIEnv *env, jobject kept) {
    if (kept == NULL) return 1;
    jmethodID check = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, kept), "CheckSensor", "(I)I");
    jint answer = (*env)->CallIntMethod(env, kept, check, 0);
    return !(*env)->ExceptionCheck(env) && answer > 0;
}

static jint image_match(JNIEnv *env, jobject kept, jbyteArray image, jbyteArray tpl, jfloatArray score) {
    unsigned char a[TEMPLATE_LEN], b[TEMPLATE_LEN];
    if (!sensor_ready(env, kept)) return -2; /* 1 on success, -1 for a bad image, -2 when refused */
    if (qs_image_template(env, image, -1, a) < 0 || !qs_get_template(env, tpl, b)) return -1;
    jfloat s = qs_match(a, b);
    (*env)->SetFloatArrayRegion(env, score, 0, 1, &s);
    return 1;
}

static jint quality_score(JNIEnv *env, jobject kept, jbyteArray image, jbyteArray score) {
    unsigned char tpl[TEMPLATE_LEN];
    if (!sensor_ready(env, kept)) return -2;
    jbyte quality = (jbyte) qs_image_template(env, image, -1, tpl);
    if (quality < 0) return -1;
    (*env)->SetByteArrayRegion(env, score, 0, 1, &quality);
    return 1;
}

#define CALLBACK_CALLS(F, callback) static jobject callback; \
jint F##FP_1ImageMatch(JNIEnv *env, jclass c, jbyteArray i, jbyteArray t, jfloatArray s) { \
    return image_match(env, callback, i, t, s); } \
jint F##FP_1GetQualityScore(JNIEnv *env, jclass c, jbyteArray i, jbyteArray s) { \
    return quality_score(env, callback, i, s); } \
void F##SetCallBack(JNIEnv *env, jclass c, jobject cb) { set_callback(env, &callback, cb); } \
void F##ResetCallBack(JNIEnv *env, jclass c, jobject cb) { reset_callback(env, &callback, cb); }

CALLBACK_CALLS(Java_com_quanetia_zkfinger_FingerprintService_, fingerprint_callback)
CALLBACK_CALLS(Java_com_quanetia_zkfinger_IDFprService_, idfpr_callback)
