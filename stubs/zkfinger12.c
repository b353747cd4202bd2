/* Stand-in for the vendor's libzkfinger12 (FingerprintService); init and close open and drop a template database. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "zksensorcore.h"

#define F(name) Java_com_quanetia_zkfinger_FingerprintService_##name
#define DB_LIMIT 1000
#define ID_LEN 64

static struct { char id[ID_LEN]; unsigned char tpl[TEMPLATE_LEN]; } db[DB_LIMIT];
static int stored, initialized;
static jint parameters[32];

/* The index of the id in the open database, or -1; id gets the C string. */
static int find(JNIEnv *env, jstring jid, char *id) {
    if (jid == NULL || !initialized) return -1;
    const char *chars = (*env)->GetStringUTFChars(env, jid, NULL);
    snprintf(id, ID_LEN, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, jid, chars);
    for (int i = 0; i < stored; i++) if (strcmp(db[i].id, id) == 0) return i;
    return -1;
}

jint F(version)(JNIEnv *env, jclass c, jbyteArray out) {
    (*env)->SetByteArrayRegion(env, out, 0, 16, (jbyte *) "12.0.0 stand-in");
    return 0;
}

jint F(init)(JNIEnv *env, jclass c, jintArray limit) {
    jint max = DB_LIMIT;
    (*env)->SetIntArrayRegion(env, limit, 0, 1, &max);
    initialized = 1;
    return 0;
}

jint F(close)(JNIEnv *env, jclass c) {
    initialized = stored = 0;
    return 0;
}

jint F(verify)(JNIEnv *env, jclass c, jbyteArray t1, jbyteArray t2) {
    unsigned char a[TEMPLATE_LEN], b[TEMPLATE_LEN];
    return qs_get_template(env, t1, a) && qs_get_template(env, t2, b) ? (jint) qs_match(a, b) : -1;
}

jint F(verifyId)(JNIEnv *env, jclass c, jbyteArray temp, jstring jid) {
    unsigned char tpl[TEMPLATE_LEN];
    char id[ID_LEN];
    int i = find(env, jid, id);
    return i >= 0 && qs_get_template(env, temp, tpl) ? (jint) qs_match(tpl, db[i].tpl) : -1;
}

/* Writes "id,score" of each hit, best first, separated by tabs. */
jint F(identify)(JNIEnv *env, jclass c, jbyteArray temp, jbyteArray idstr, jint threshold, jint count) {
    unsigned char tpl[TEMPLATE_LEN];
    int hits[DB_LIMIT], scores[DB_LIMIT], found = 0, k, len = 0, size = (*env)->GetArrayLength(env, idstr);
    if (!initialized || !qs_get_template(env, temp, tpl)) return -1;
    for (int i = 0; i < stored; i++) {
        int score = (int) qs_match(tpl, db[i].tpl);
        if (score < threshold) continue;
        for (k = found++; k > 0 && scores[k - 1] < score; k--) hits[k] = hits[k - 1], scores[k] = scores[k - 1];
        hits[k] = i, scores[k] = score;
    }
    if (found > count) found = count > 0 ? count : 0;
    char *text = calloc(size + 1, 1);
    for (k = 0; k < found && len < size; k++)
        len += snprintf(text + len, size + 1 - len, "%s%s,%d", k ? "\t" : "", db[hits[k]].id, scores[k]);
    (*env)->SetByteArrayRegion(env, idstr, 0, size, (jbyte *) text);
    free(text);
    return found;
}

jint F(merge)(JNIEnv *env, jclass c, jbyteArray t1, jbyteArray t2, jbyteArray t3, jbyteArray out) {
    unsigned char a[TEMPLATE_LEN], b[TEMPLATE_LEN], d[TEMPLATE_LEN];
    if (!qs_get_template(env, t1, a) || !qs_get_template(env, t2, b) || !qs_get_template(env, t3, d)) return -1;
    for (int i = 0; i < TEMPLATE_LEN; i++) a[i] = (unsigned char) ((a[i] + b[i] + d[i]) / 3);
    (*env)->SetByteArrayRegion(env, out, 0, TEMPLATE_LEN, (jbyte *) a);
    return TEMPLATE_LEN;
}

/* Stores or replaces the template of the id; -2 when the database is full. */
jint F(save)(JNIEnv *env, jclass c, jbyteArray temp, jstring jid) {
    char id[ID_LEN];
    int i = find(env, jid, id);
    if (!initialized || jid == NULL) return -1;
    if (i < 0 && stored == DB_LIMIT) return -2;
    if (i < 0) i = stored;
    if (!qs_get_template(env, temp, db[i].tpl)) return -1;
    if (i == stored) stored++;
    memcpy(db[i].id, id, ID_LEN);
    return 0;
}

jint F(get)(JNIEnv *env, jclass c, jbyteArray temp, jstring jid) {
    char id[ID_LEN];
    int i = find(env, jid, id);
    if (i >= 0) (*env)->SetByteArrayRegion(env, temp, 0, TEMPLATE_LEN, (jbyte *) db[i].tpl);
    return i >= 0 ? TEMPLATE_LEN : -1;
}

jint F(del)(JNIEnv *env, jclass c, jstring jid) {
    char id[ID_LEN];
    int i = find(env, jid, id);
    if (i >= 0) db[i] = db[--stored];
    return i >= 0 ? 0 : -1;
}

jint F(clear)(JNIEnv *env, jclass c) {
    stored = 0;
    return initialized ? 0 : -1;
}

jint F(count)(JNIEnv *env, jclass c) {
    return initialized ? stored : -1;
}

jint F(extract)(JNIEnv *env, jclass c, jbyteArray raw, jint width, jint height, jbyteArray temp, jintArray quality) {
    unsigned char tpl[TEMPLATE_LEN];
    jint q = width > 0 && height > 0 ? qs_image_template(env, raw, width * height, tpl) : -1;
    if (q < 0) return -1;
    (*env)->SetByteArrayRegion(env, temp, 0, TEMPLATE_LEN, (jbyte *) tpl);
    (*env)->SetIntArrayRegion(env, quality, 0, 1, &q);
    return TEMPLATE_LEN;
}

jint F(setParameter)(JNIEnv *env, jclass c, jint code, jint value) {
    if (code < 0 || code >= 32) return -1;
    parameters[code] = value;
    return 0;
}

jint F(getTemplateQuality)(JNIEnv *env, jclass c, jbyteArray temp) {
    unsigned char tpl[TEMPLATE_LEN];
    return qs_get_template(env, temp, tpl) ? qs_quality(tpl) : -1;
}
