/* Stand-in for the vendor's libzksensorcore. No real matcher: a template is TEMPLATE_LEN block means of the grey
 * image bytes, and two templates score 0 to 100 by their correlation. */
#include <jni.h>

#define TEMPLATE_LEN 512

float qs_match(const unsigned char *a, const unsigned char *b);
int qs_quality(const unsigned char *tpl);
/* Makes the template of the first n bytes of a Java image (n < 0: all); returns its quality, or -1. */
int qs_image_template(JNIEnv *env, jbyteArray image, int n, unsigned char *tpl);
int qs_get_template(JNIEnv *env, jbyteArray array, unsigned char *tpl);
