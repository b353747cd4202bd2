/* Stand-in for the vendor's libIDFpr2 (IDFprService). Its FP_ calls return 1 on success. */
#include "zksensorcore.h"

#define F(name) Java_com_quanetia_zkfinger_IDFprService_##name

static int begun;

jint F(FP_1Begin)(JNIEnv *env, jclass c) {
    return begun = 1;
}

jint F(FP_1End)(JNIEnv *env, jclass c) {
    int was = begun;
    begun = 0;
    return was ? 1 : -1;
}

/* length[0] holds the room in feature, and gets the template's length. */
jint F(FP_1FeatureExtract)(JNIEnv *env, jclass c, jbyte type, jbyte flag, jbyteArray raw, jint width, jint height,
                           jbyteArray feature, jintArray length) {
    unsigned char tpl[TEMPLATE_LEN];
    jint len = TEMPLATE_LEN, room;
    (*env)->GetIntArrayRegion(env, length, 0, 1, &room);
    if (room < len || width <= 0 || height <= 0 || qs_image_template(env, raw, width * height, tpl) < 0) return -1;
    (*env)->SetByteArrayRegion(env, feature, 0, len, (jbyte *) tpl);
    (*env)->SetIntArrayRegion(env, length, 0, 1, &len);
    return 1;
}

jint F(FP_1FeatureMatch)(JNIEnv *env, jclass c, jint len1, jbyteArray f1, jint len2, jbyteArray f2, jfloatArray score) {
    unsigned char a[TEMPLATE_LEN], b[TEMPLATE_LEN];
    if (len1 != TEMPLATE_LEN || len2 != TEMPLATE_LEN || !qs_get_template(env, f1, a) || !qs_get_template(env, f2, b))
        return -1;
    jfloat s = qs_match(a, b);
    (*env)->SetFloatArrayRegion(env, score, 0, 1, &s);
    return 1;
}

jint F(FP_1GetVersion)(JNIEnv *env, jclass c, jbyteArray out) {
    (*env)->SetByteArrayRegion(env, out, 0, 15, (jbyte *) "2.0.0 stand-in");
    return 0;
}
