/*
 * Natives of LWPrintLookUpTable and LWPrintBitmapBinarizer. A table is uint8_t[256][4]: the
 * corrected grey of each input grey is in column 0. The converters binarize a Bitmap in place
 * through its getPixels/setPixels methods.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include "com_epson_lwprint_sdk_LWPrintLookUpTable.h"
#include "com_epson_lwprint_sdk_LWPrintBitmapBinarizer.h"

#define LUT_SIZE (256 * 4)
#define BLACK ((jint)0xFF000000)
#define WHITE ((jint)0xFFFFFFFF)

enum { THRESHOLD, DITHER, SCREEN };

/* clustered-dot 4x4 screen: dots grow from the cell's centre as the grey darkens */
static const uint8_t SCREEN_ORDER[4][4] = {
    { 12, 5, 6, 13 },
    { 4, 0, 1, 7 },
    { 11, 3, 2, 8 },
    { 15, 10, 9, 14 } };

/* The plainest table: each grey maps to itself in every column. */
static void identity(uint8_t *lut)
{
    for (int i = 0; i < LUT_SIZE; i++) {
        lut[i] = i / 4;
    }
}

static jbyteArray identityLut(JNIEnv *env)
{
    uint8_t lut[LUT_SIZE];
    jbyteArray out = (*env)->NewByteArray(env, LUT_SIZE);

    identity(lut);
    (*env)->SetByteArrayRegion(env, out, 0, LUT_SIZE, (jbyte *)lut);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_LWPrintLookUpTable_nativeGetLUT(JNIEnv *env, jclass clazz, jint modelNumber, jboolean isLowSpeed)
{
    return identityLut(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_LWPrintLookUpTable_nativeGetLookUpTable(JNIEnv *env, jclass clazz, jint modelNumber, jboolean isLowSpeed, jint tapeKind, jint tapeWidth)
{
    return identityLut(env);
}

static jboolean convert(JNIEnv *env, jobject bitmap, int mode, int threshold, jbyteArray lookUpTable)
{
    if (bitmap == NULL) {
        return JNI_FALSE;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    uint8_t lut[LUT_SIZE];
    int *err = calloc(w + 2, 2 * sizeof(int));

    identity(lut);
    if (lookUpTable != NULL && (*env)->GetArrayLength(env, lookUpTable) >= LUT_SIZE) {
        (*env)->GetByteArrayRegion(env, lookUpTable, 0, LUT_SIZE, (jbyte *)lut);
    }
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int y = 0; y < h; y++) {
        /* error rows of the dither: this row at err[1..w], the next at err[w+3..2w+2] */
        int *cur = err + 1, *next = err + w + 3;
        for (int x = 0; x < w; x++) {
            jint c = p[y * w + x];
            int grey = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
            int black;
            if (mode == THRESHOLD) {
                black = grey < threshold;
            } else if (mode == SCREEN) {
                black = 255 - lut[grey * 4] > SCREEN_ORDER[y & 3][x & 3] * 16 + 8;
            } else {
                int v = lut[grey * 4] + cur[x];
                int e = v - ((black = v < 128) ? 0 : 255);
                cur[x + 1] += e * 7 / 16;
                next[x - 1] += e * 3 / 16;
                next[x] += e * 5 / 16;
                next[x + 1] += e / 16;
            }
            p[y * w + x] = black ? BLACK : WHITE;
        }
        memmove(cur - 1, next - 1, (w + 2) * sizeof(int));
        memset(next - 1, 0, (w + 2) * sizeof(int));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    free(err);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_epson_lwprint_sdk_LWPrintBitmapBinarizer_nativeConvertByThreshold(JNIEnv *env, jclass clazz, jobject bitmap, jint tapeKind, jint threshold)
{
    return convert(env, bitmap, THRESHOLD, threshold, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_epson_lwprint_sdk_LWPrintBitmapBinarizer_nativeConvertByDither(JNIEnv *env, jclass clazz, jobject bitmap, jint tapeKind, jbyteArray lookUpTable)
{
    return convert(env, bitmap, DITHER, 0, lookUpTable);
}

JNIEXPORT jboolean JNICALL Java_com_epson_lwprint_sdk_LWPrintBitmapBinarizer_nativeConvertByScreen(JNIEnv *env, jclass clazz, jobject bitmap, jint tapeKind, jbyteArray lookUpTable)
{
    return convert(env, bitmap, SCREEN, 0, lookUpTable);
}
