/*
 * Natives of core/command/CommandFilter: per-instance state kept in mNativeObject.
 *
 * Byte layouts. Numbers of more than one byte are little-endian, as in the raster row, unless
 * marked big-endian.
 *
 * Command frame, the same as the Java's own fixed commands (print end 1B 7B 03 40 40 7D):
 *   1B 7B LEN CMD DATA... SUM 7D    LEN = bytes after itself (DATA + 3), SUM = (CMD + DATA) & 0xFF
 * Job environment (nativeMakeJobEnvironmentCommand), one frame each, in this order:
 *   43 'C' copies       DATA: count (1-99)
 *   58 'X' tape cut     DATA: 0 each label, 1 after the job, 2 no cut
 *   48 'H' half cut     DATA: half cut (0/1), continuous half cut (0/1)
 *   44 'D' density      DATA: level (-5..5, two's complement)
 *   53 'S' print speed  DATA: 0-2
 *   57 'W' tape width   DATA: PrintCoreTapeWidth code (1-12)
 *   4F 'O' object type  DATA: bit 0 one-dimensional barcodes, bit 1 two-dimensional codes
 *   50 'P' priority     DATA: priority print setting (0/1)
 * Page environment (nativeMakePageEnvironmentCommand), one frame:
 *   4C 'L' page layout  DATA: length (raster rows along the tape, 4 bytes), width (dots per row,
 *                       2 bytes), margin (dots, 2 bytes), command level (1 byte)
 * Raster row (written by the Java): 1B 2E 00 00 00 01 nL nH, then (n+7)/8 bytes from
 * nativeBitmapToRaster: dot 0 is bit 7 of the first byte, 1 = dark (grey level below 128).
 *
 * UDP request (nativeMakePacket), 32 bytes:
 *   0      HEADER_VERSION (1)
 *   2-3    command, big-endian: 0001 status, 0002 engage, 0003 release, 0004 check engage,
 *          0005 device information, 0100 port status, 0101 reset
 *   4      1 when the sender holds the printer (restoration), else 0
 *   8-15   the 8 repeat (client id) bytes
 *   16-19  sender's IPv4 address, first octet first
 *   other  0
 * A reply repeats the request's 32 bytes, then carries:
 *   engage, check, release  [32] command low byte, [33] result (0 = granted), [34] 0
 *   port status             [32] bit 0x10 set when ready for a job
 *   status                  the model's 8, 20 or 78 status bytes (1 ST, 2 ER, 3 TW, 4 TR, ...
 *                           as AccessManager.parseStatusFromLwStatus reads them)
 *   device information      [32..63] model, [64..95] name, ASCII padded with NUL
 *   reset                   nothing
 * TW status code: the tape width in mm (0 = no tape); bit 7 marks the second tape of a width
 * (heat-shrink tube for 24 and 36 mm, the newer 50 mm tape). See twCodes.
 */
#include <stdint.h>
#include <stdlib.h>
#include <jni.h>
#include "com_epson_lwprint_sdk_core_command_CommandFilter.h"

#define COUNT(a) ((int)(sizeof(a) / sizeof((a)[0])))
#define PACKET_SIZE 32
#define HEADER_VERSION 0x01

enum { DEMAND_PRINT, DEMAND_TAPE_FEED, DEMAND_TAPE_WIDTH };
enum { PHASE_IDLE, PHASE_PRINTING, PHASE_TAPE_FEEDING, PHASE_OCCUPATION };
#define ST_FIRMWARE_UPDATING 0x13
#define MODE_OTHER_USING 0xfa
#define MODE_FIRMWARE_UPDATING 0xfb
#define MODE_DEVICE_USING 0xfc
#define MODE_TAPE_WIDTH_DIFFERS (-3)
#define MODE_REPRINT (-2)

static const char *const paramKeys[] = {
    "ParameterKeyCopies", "ParameterKeyTapeCut", "ParameterKeyHalfCut", "ParameterKeyDensity",
    "ParameterKeyPrintSpeed", "ParameterKeyTapeWidth", "ParameterKeyTapeWidthConfirmationRequired",
    "ParameterKeyHalfCutContinuous", "ParameterKeyObjectType", "ParameterKeyPriorityPrintSetting"
};
enum { P_COPIES, P_TAPE_CUT, P_HALF_CUT, P_DENSITY, P_SPEED, P_TAPE_WIDTH, P_CONFIRM, P_CONTINUOUS, P_OBJECT, P_PRIORITY, P_COUNT };
static const int paramDefaults[P_COUNT] = {1, 0, 0, 0, 0, 5, 0, 0, 0, 0};

static const char *const statusKeys[] = {"TW", "TR", "IR", "TO"};
enum { S_TW, S_TR, S_IR, S_TO, S_COUNT };
static const int statusDefaults[S_COUNT] = {0};

/* TW status code of each PrintCoreTapeWidth code 0-12. */
static const int twCodes[] = {0, 4, 6, 9, 12, 18, 24, 36, 0x80 | 24, 0x80 | 36, 50, 100, 0x80 | 50};

/* Model numbers whose product information says "Resume Job" YES, and the errors a user clears
 * by hand (no tape, head hot, cover open, low voltage, feed error, ribbon, tape end, heat), after
 * which such a model prints the rest of the job. */
static const int resumeModels[] = {1000, 1100, 1200, 1500, 1501};
static const int resumableErrors[] = {0x06, 0x15, 0x21, 0x22, 0x30, 0x40, 0x41, 0x42, 0x44};

typedef struct {
    int param[P_COUNT];
    int status[S_COUNT];
} FilterState;

static jfieldID stateField(JNIEnv *env, jobject thiz)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeObject", "J");
}

static FilterState *getState(JNIEnv *env, jobject thiz)
{
    return (FilterState *)(intptr_t)(*env)->GetLongField(env, thiz, stateField(env, thiz));
}

static int contains(const int *list, int n, int value)
{
    for (int i = 0; i < n; i++) {
        if (list[i] == value) return 1;
    }
    return 0;
}

/* Keeps the Integer value of each key; a missing key gets its default. */
static void readMap(JNIEnv *env, jobject map, const char *const *keys, const int *defaults, int n, int *out)
{
    jmethodID get = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Map"), "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID intValue = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Integer"), "intValue", "()I");
    for (int i = 0; i < n; i++) {
        jstring key = (*env)->NewStringUTF(env, keys[i]);
        jobject value = (*env)->CallObjectMethod(env, map, get, key);
        out[i] = value ? (*env)->CallIntMethod(env, value, intValue) : defaults[i];
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
}

static int tapeWidthFromTW(int twCode)
{
    for (int i = 0; i < COUNT(twCodes); i++) {
        if (twCodes[i] == twCode) return i;
    }
    return -1;
}

/* Writes one command frame into out and returns its length. */
static int frame(unsigned char *out, int cmd, const unsigned char *data, int n)
{
    int sum = cmd;
    out[0] = 0x1b;
    out[1] = 0x7b;
    out[2] = n + 3;
    out[3] = cmd;
    for (int i = 0; i < n; i++) {
        out[4 + i] = data[i];
        sum += data[i];
    }
    out[4 + n] = sum;
    out[5 + n] = 0x7d;
    return n + 6;
}

/* Copies n bytes into the Java array and returns n, or 0 when they do not fit. */
static jint put(JNIEnv *env, jbyteArray raw, const unsigned char *buf, int n)
{
    if ((*env)->GetArrayLength(env, raw) < n) return 0;
    (*env)->SetByteArrayRegion(env, raw, 0, n, (const jbyte *)buf);
    return n;
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeInit(JNIEnv *env, jobject thiz)
{
    FilterState *s = calloc(1, sizeof(FilterState));
    for (int i = 0; i < P_COUNT; i++) s->param[i] = paramDefaults[i];
    (*env)->SetLongField(env, thiz, stateField(env, thiz), (jlong)(intptr_t)s);
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeTerm(JNIEnv *env, jobject thiz)
{
    free(getState(env, thiz));
    (*env)->SetLongField(env, thiz, stateField(env, thiz), 0);
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeSetPrintParameter(JNIEnv *env, jobject thiz, jobject map)
{
    readMap(env, map, paramKeys, paramDefaults, P_COUNT, getState(env, thiz)->param);
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeSetLWStatus(JNIEnv *env, jobject thiz, jobject map)
{
    readMap(env, map, statusKeys, statusDefaults, S_COUNT, getState(env, thiz)->status);
}

/* Continue (0), the device error, reprint (-2) for an error a resume model clears mid-job, tape
 * width differs (-3) before a print that asks to confirm it, or firmware updating, device using
 * (busy) and other using (held by another host). */
JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeOperationFromStatus(JNIEnv *env, jobject thiz, jint demand, jint phase, jint st, jint er, jint model)
{
    FilterState *s = getState(env, thiz);
    if (phase == PHASE_PRINTING || phase == PHASE_TAPE_FEEDING) {
        if (er != 0 && demand == DEMAND_PRINT && contains(resumeModels, COUNT(resumeModels), model) &&
            contains(resumableErrors, COUNT(resumableErrors), er))
            return MODE_REPRINT;
        return er;
    }
    if (st == ST_FIRMWARE_UPDATING) return MODE_FIRMWARE_UPDATING;
    if (er != 0) return er;
    if (phase == PHASE_OCCUPATION) return st != 0 ? MODE_DEVICE_USING : MODE_OTHER_USING;
    if (st != 0) return MODE_DEVICE_USING;
    if (demand == DEMAND_PRINT && s->param[P_CONFIRM] && tapeWidthFromTW(s->status[S_TW]) != s->param[P_TAPE_WIDTH])
        return MODE_TAPE_WIDTH_DIFFERS;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeMakeJobEnvironmentCommand(JNIEnv *env, jobject thiz, jbyteArray raw)
{
    const int *p = getState(env, thiz)->param;
    unsigned char copies = p[P_COPIES], cut = p[P_TAPE_CUT], density = p[P_DENSITY];
    unsigned char speed = p[P_SPEED], width = p[P_TAPE_WIDTH], object = p[P_OBJECT], priority = p[P_PRIORITY];
    unsigned char half[2] = {p[P_HALF_CUT], p[P_CONTINUOUS]};
    unsigned char buf[64];
    int n = frame(buf, 'C', &copies, 1);
    n += frame(buf + n, 'X', &cut, 1);
    n += frame(buf + n, 'H', half, 2);
    n += frame(buf + n, 'D', &density, 1);
    n += frame(buf + n, 'S', &speed, 1);
    n += frame(buf + n, 'W', &width, 1);
    n += frame(buf + n, 'O', &object, 1);
    n += frame(buf + n, 'P', &priority, 1);
    return put(env, raw, buf, n);
}

JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeMakePageEnvironmentCommand(JNIEnv *env, jobject thiz, jbyteArray raw, jint length, jint width, jint margin, jint level)
{
    unsigned char data[9] = {length, length >> 8, length >> 16, length >> 24, width, width >> 8, margin, margin >> 8, level};
    unsigned char buf[16];
    return put(env, raw, buf, frame(buf, 'L', data, 9));
}

/* Packs each row of 8-bit grey into (widthPx+7)/8 bytes; 0 on success. */
JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeBitmapToRaster(JNIEnv *env, jobject thiz, jint widthPx, jint heightPx, jbyteArray gray, jbyteArray raster)
{
    int stride = (widthPx + 7) / 8;
    if (widthPx <= 0 || heightPx <= 0 || (*env)->GetArrayLength(env, gray) < widthPx * heightPx ||
        (*env)->GetArrayLength(env, raster) < stride * heightPx)
        return -1;
    unsigned char *out = calloc(stride * heightPx, 1);
    jbyte *src = (*env)->GetByteArrayElements(env, gray, NULL);
    for (int y = 0; y < heightPx; y++) {
        for (int x = 0; x < widthPx; x++) {
            if ((unsigned char)src[y * widthPx + x] < 128) out[y * stride + x / 8] |= 0x80 >> (x % 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, gray, src, JNI_ABORT);
    put(env, raster, out, stride * heightPx);
    free(out);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeTapeWidthFromLWStatusTWCode(JNIEnv *env, jobject thiz, jint twCode)
{
    return tapeWidthFromTW(twCode);
}

JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeMakePacket(JNIEnv *env, jobject thiz, jint cmd, jbyteArray request, jbyteArray response, jbyteArray repeat, jboolean restoration, jbyteArray ipv4)
{
    unsigned char packet[PACKET_SIZE] = {HEADER_VERSION, 0, cmd >> 8, cmd, restoration ? 1 : 0};
    (*env)->GetByteArrayRegion(env, repeat, 0, 8, (jbyte *)packet + 8);
    (*env)->GetByteArrayRegion(env, ipv4, 0, 4, (jbyte *)packet + 16);
    return put(env, request, packet, PACKET_SIZE);
}
