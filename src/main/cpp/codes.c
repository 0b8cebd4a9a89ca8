/*
 * Natives of barcode/BarcodeGenerator, barcode/BarcodeGeneratorCODE128, LWPrintQRCode and
 * LWPrintDataMatrix. 1D symbols come back as packed bits (MSB first, 1 = bar, no quiet zone);
 * QR codes are encoded by libqrencode and DataMatrix symbols by libzint.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <qrencode.h>
#include <zint.h>
#include "com_epson_lwprint_sdk_barcode_BarcodeGenerator.h"
#include "com_epson_lwprint_sdk_barcode_BarcodeGeneratorCODE128.h"
#include "com_epson_lwprint_sdk_LWPrintQRCode.h"
#include "com_epson_lwprint_sdk_LWPrintDataMatrix.h"

/* codeType: declaration index of LWPrintBarcode.Type */
enum { JAN13, JAN8, NW7, UPCA, ITF, UPCE, CODE39 };

/* One narrow module is 4 bits; the wide element by ratio index (Medium 0, Small 1, Large 2). */
#define NARROW 4
static const int WIDE[3] = { 10, 9, 12 };

static const char C39_CHARS[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
static const uint16_t C39_BARS[44] = {
    0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064,
    0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C,
    0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
    0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8,
    0x0A2, 0x08A, 0x02A, 0x094 };
static const char NW7_CHARS[] = "0123456789-$:/.+ABCD";
static const uint8_t NW7_BARS[20] = {
    0x03, 0x06, 0x09, 0x60, 0x12, 0x42, 0x21, 0x24, 0x30, 0x48,
    0x0C, 0x18, 0x45, 0x51, 0x54, 0x15, 0x1A, 0x29, 0x0B, 0x0E };
static const uint8_t ITF_BARS[10] = { 0x06, 0x11, 0x09, 0x18, 0x05, 0x14, 0x0C, 0x03, 0x12, 0x0A };
/* EAN L codes; R = ~L, G = R mirrored. Parity masks: bit set = G, first digit in the top bit. */
static const uint8_t EAN_L[10] = { 0x0D, 0x19, 0x13, 0x3D, 0x23, 0x31, 0x2F, 0x3B, 0x37, 0x0B };
static const uint8_t EAN13_PARITY[10] = { 0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A };
static const uint8_t UPCE_PARITY[10] = { 0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25 };
/* Code 128 element widths of values 0..105, then the stop. */
static const char C128_WIDTHS[] =
    "212222222122222221121223121322131222122213122312132212221213221312231212112232122132122231"
    "113222123122123221223211221132221231213212223112312131311222321122321221312212322112322211"
    "212123212321232121111323131123131321112313132113132311211313231113231311112133112331132131"
    "113123113321133121313121211331231131213113213311213131311123311321331121312113312311332111"
    "314111221411431111111224111422121124121421141122141221112214112412122114122411142112142211"
    "241211221114413111241112134111111242121142121241114212124112124211411212421112421211212141"
    "214121412121111143111341131141114113114311411113411311113141114131311141411131211412211214"
    "2112322331112";

typedef struct {
    uint8_t *buf;
    int n;
} Bits;

static void put(Bits *b, int bar, int count)
{
    for (; count > 0; count--, b->n++) {
        if (bar) {
            b->buf[b->n >> 3] |= 0x80 >> (b->n & 7);
        }
    }
}

/* count wide/narrow elements, bar first, the first element in the top bit of mask */
static void putElements(Bits *b, int mask, int count, int wide)
{
    for (int i = 0; i < count; i++) {
        put(b, !(i & 1), (mask >> (count - 1 - i)) & 1 ? wide : NARROW);
    }
}

/* count modules of NARROW bits each, the first module in the top bit of mask */
static void putModules(Bits *b, int mask, int count)
{
    for (int i = count - 1; i >= 0; i--) {
        put(b, (mask >> i) & 1, NARROW);
    }
}

static int mirror7(int v)
{
    int r = 0;
    for (int i = 0; i < 7; i++) {
        r = (r << 1) | ((v >> i) & 1);
    }
    return r;
}

static int digits(const jbyte *s, int n)
{
    for (int i = 0; i < n; i++) {
        if (s[i] < '0' || s[i] > '9') {
            return 0;
        }
    }
    return 1;
}

static int indexOf(const char *chars, jbyte c)
{
    const char *p = memchr(chars, c, strlen(chars));
    return p ? (int)(p - chars) : -1;
}

/* mod 10 over n digits, weight 3 on the rightmost */
static int mod10(const jbyte *d, int n)
{
    int sum = 0;
    for (int i = 0; i < n; i++) {
        sum += (d[i] - '0') * (((n - 1 - i) & 1) ? 1 : 3);
    }
    return (10 - sum % 10) % 10;
}

/* UPC-E check digit: expand the 6 digits to UPC-A with number system 0 */
static int upceCheck(const jbyte *d)
{
    char a[12];
    switch (d[5]) {
    case '0': case '1': case '2':
        sprintf(a, "0%c%c%c0000%c%c%c", d[0], d[1], d[5], d[2], d[3], d[4]);
        break;
    case '3':
        sprintf(a, "0%c%c%c00000%c%c", d[0], d[1], d[2], d[3], d[4]);
        break;
    case '4':
        sprintf(a, "0%c%c%c%c00000%c", d[0], d[1], d[2], d[3], d[4]);
        break;
    default:
        sprintf(a, "0%c%c%c%c%c0000%c", d[0], d[1], d[2], d[3], d[4], d[5]);
        break;
    }
    return mod10((const jbyte *)a, 11);
}

static jbyteArray finish(JNIEnv *env, jobject thiz, Bits *b)
{
    jbyteArray out = (*env)->NewByteArray(env, (b->n + 7) / 8);
    (*env)->SetByteArrayRegion(env, out, 0, (b->n + 7) / 8, (jbyte *)b->buf);
    (*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mBarcodeSize", "I"), b->n);
    return out;
}

JNIEXPORT jbyte JNICALL Java_com_epson_lwprint_sdk_barcode_BarcodeGenerator_nativeGetCheckDigit(JNIEnv *env, jobject thiz, jbyteArray HRICode, jint codeType)
{
    jsize n = (*env)->GetArrayLength(env, HRICode);
    jbyte *s = (*env)->GetByteArrayElements(env, HRICode, NULL);
    int sum = 0, cd = 0;

    /* The check slot holds a placeholder: it is skipped by position. */
    switch (codeType) {
    case JAN13: case JAN8: case UPCA: case ITF:
        cd = '0' + mod10(s, n - 1);
        break;
    case UPCE:
        cd = '0' + upceCheck(s);
        break;
    case NW7:
        for (int i = 0; i < n; i++) {
            sum += i == n - 2 ? 0 : indexOf(NW7_CHARS, s[i]);
        }
        cd = NW7_CHARS[(16 - sum % 16) % 16];
        break;
    case CODE39:
        for (int i = 1; i < n - 2; i++) {
            sum += indexOf(C39_CHARS, s[i]);
        }
        cd = C39_CHARS[sum % 43];
        break;
    }
    (*env)->ReleaseByteArrayElements(env, HRICode, s, JNI_ABORT);
    return (jbyte)cd;
}

static int encode1D(Bits *b, const jbyte *s, int n, int codeType, int wide)
{
    int left, parity = 0, v;

    switch (codeType) {
    case JAN13: case JAN8: case UPCA:
        if (n != (codeType == JAN8 ? 8 : codeType == UPCA ? 12 : 13) || !digits(s, n)) {
            return 0;
        }
        if (codeType == JAN13) {
            parity = EAN13_PARITY[s[0] - '0'];
            s++;
            n--;
        }
        left = n / 2;
        putModules(b, 0x5, 3);
        for (int i = 0; i < n; i++) {
            v = EAN_L[s[i] - '0'];
            if (i == left) {
                putModules(b, 0xA, 5);
            }
            if (i >= left) {
                v = ~v & 0x7F;
            } else if ((parity >> (left - 1 - i)) & 1) {
                v = mirror7(~v & 0x7F);
            }
            putModules(b, v, 7);
        }
        putModules(b, 0x5, 3);
        return 1;
    case UPCE:
        if (n != 6 || !digits(s, n)) {
            return 0;
        }
        parity = UPCE_PARITY[upceCheck(s)];
        putModules(b, 0x5, 3);
        for (int i = 0; i < 6; i++) {
            v = EAN_L[s[i] - '0'];
            putModules(b, (parity >> (5 - i)) & 1 ? mirror7(~v & 0x7F) : v, 7);
        }
        putModules(b, 0x15, 6);
        return 1;
    case ITF:
        if ((n & 1) || !digits(s, n)) {
            return 0;
        }
        putElements(b, 0, 4, wide);
        for (int i = 0; i < n; i += 2) {
            int bars = ITF_BARS[s[i] - '0'], spaces = ITF_BARS[s[i + 1] - '0'];
            for (int j = 4; j >= 0; j--) {
                put(b, 1, (bars >> j) & 1 ? wide : NARROW);
                put(b, 0, (spaces >> j) & 1 ? wide : NARROW);
            }
        }
        putElements(b, 0x4, 3, wide);
        return 1;
    case NW7: case CODE39:
        for (int i = 0; i < n; i++) {
            v = indexOf(codeType == NW7 ? NW7_CHARS : C39_CHARS, s[i]);
            if (v < 0) {
                return 0;
            }
            if (i > 0) {
                put(b, 0, NARROW);
            }
            if (codeType == NW7) {
                putElements(b, NW7_BARS[v], 7, wide);
            } else {
                putElements(b, C39_BARS[v], 9, wide);
            }
        }
        return n > 0;
    }
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_barcode_BarcodeGenerator_nativeGetBarcodeData(JNIEnv *env, jobject thiz, jbyteArray HRIText, jint codeType, jint ratio, jboolean shouldAddCheckDigit)
{
    jsize n = (*env)->GetArrayLength(env, HRIText);
    jbyte *s = (*env)->GetByteArrayElements(env, HRIText, NULL);
    Bits b = { calloc(n + 8, 16), 0 };
    jbyteArray out = NULL;

    /* Start/stop characters, pad and check digit are already in the text. */
    if (ratio >= 0 && ratio <= 2 && encode1D(&b, s, n, codeType, WIDE[ratio])) {
        out = finish(env, thiz, &b);
    }
    free(b.buf);
    (*env)->ReleaseByteArrayElements(env, HRIText, s, JNI_ABORT);
    return out;
}

/* Code 128 symbol values for s: set C for runs of at least 4 digits at either end or 6 inside,
 * set B otherwise. Returns the count including the start symbol, or -1 for a byte outside
 * printable ASCII. */
static int c128Values(const jbyte *s, int n, int *v)
{
    int k = 0, set = 0;
    for (int i = 0; i < n;) {
        int d = 0;
        while (i + d < n && s[i + d] >= '0' && s[i + d] <= '9') {
            d++;
        }
        /* an odd run after the start begins with one digit in set B */
        if ((d >= 6 || (d >= 4 && (i == 0 || i + d == n))) && (i == 0 || !(d & 1))) {
            if (set != 'C') {
                v[k++] = set ? 99 : 105;
                set = 'C';
            }
            for (d &= ~1; d > 0; d -= 2, i += 2) {
                v[k++] = (s[i] - '0') * 10 + s[i + 1] - '0';
            }
            continue;
        }
        if (s[i] < 0x20 || s[i] > 0x7E) {
            return -1;
        }
        if (set != 'B') {
            v[k++] = set ? 100 : 104;
            set = 'B';
        }
        v[k++] = s[i++] - 0x20;
    }
    return k;
}

static int c128Check(const int *v, int k)
{
    int sum = v[0];
    for (int i = 1; i < k; i++) {
        sum += i * v[i];
    }
    return sum % 103;
}

JNIEXPORT jbyte JNICALL Java_com_epson_lwprint_sdk_barcode_BarcodeGeneratorCODE128_nativeGetCheckDigitCode128(JNIEnv *env, jobject thiz, jbyteArray HRIText)
{
    jsize n = (*env)->GetArrayLength(env, HRIText);
    jbyte *s = (*env)->GetByteArrayElements(env, HRIText, NULL);
    int *v = malloc((2 * n + 2) * sizeof(int));
    int k = c128Values(s, n, v);
    jbyte cd = k > 0 ? (jbyte)c128Check(v, k) : 0;
    free(v);
    (*env)->ReleaseByteArrayElements(env, HRIText, s, JNI_ABORT);
    return cd;
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_barcode_BarcodeGeneratorCODE128_nativeGetBarcodeDataCode128(JNIEnv *env, jobject thiz, jbyteArray HRIText, jint ratio, jint widthRange)
{
    jsize n = (*env)->GetArrayLength(env, HRIText);
    jbyte *s = (*env)->GetByteArrayElements(env, HRIText, NULL);
    int *v = malloc((2 * n + 4) * sizeof(int));
    /* The last byte is the check value's slot: it is recomputed. */
    int k = n > 1 ? c128Values(s, n - 1, v) : -1;
    jbyteArray out = NULL;

    if (k > 0) {
        Bits b = { calloc(k + 2, 11 * widthRange), 0 };
        v[k] = c128Check(v, k);
        v[k + 1] = 106;
        for (int i = 0; i < k + 2; i++) {
            const char *w = C128_WIDTHS + 6 * v[i];
            for (int j = 0; j < (v[i] == 106 ? 7 : 6); j++) {
                put(&b, !(j & 1), (w[j] - '0') * widthRange);
            }
        }
        out = finish(env, thiz, &b);
        free(b.buf);
    }
    free(v);
    (*env)->ReleaseByteArrayElements(env, HRIText, s, JNI_ABORT);
    return out;
}

/* QR code: the last symbol stays here for the two getters (the Java callers are synchronized). */
static QRcode *qr;

JNIEXPORT jboolean JNICALL Java_com_epson_lwprint_sdk_LWPrintQRCode_nativeGenerateQRCode(JNIEnv *env, jclass clazz, jbyteArray data, jint level, jboolean autoFlag)
{
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *s = (*env)->GetByteArrayElements(env, data, NULL);

    QRcode_free(qr);
    qr = NULL;
    if (level >= QR_ECLEVEL_L && level <= QR_ECLEVEL_H) {
        qr = QRcode_encodeData(n, (const unsigned char *)s, 0, (QRecLevel)level);
    }
    (*env)->ReleaseByteArrayElements(env, data, s, JNI_ABORT);
    return qr != NULL;
}

JNIEXPORT jint JNICALL Java_com_epson_lwprint_sdk_LWPrintQRCode_nativeGetCellSize(JNIEnv *env, jclass clazz)
{
    return qr ? qr->width : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_LWPrintQRCode_nativeGetCellData(JNIEnv *env, jclass clazz)
{
    int w = qr ? qr->width : 0, rowBytes = (w + 7) / 8;
    Bits b = { calloc(w * rowBytes + 1, 1), 0 };
    jbyteArray out = (*env)->NewByteArray(env, w * rowBytes);

    for (int y = 0; y < w; y++) {
        b.n = y * rowBytes * 8;
        for (int x = 0; x < w; x++) {
            put(&b, qr->data[y * w + x] & 1, 1);
        }
    }
    (*env)->SetByteArrayRegion(env, out, 0, w * rowBytes, (jbyte *)b.buf);
    free(b.buf);
    return out;
}

/* DataMatrix (ECC200). Prefixes give the first codeword: FNC1 232 (GS1 mode), reader
 * programming 234, macro 05/06 236/237 (libzint replaces the macro header and trailer). */
enum { PREFIX_NONE, PREFIX_FNC1, PREFIX_READER, PREFIX_MACRO05, PREFIX_MACRO06 };

JNIEXPORT jbyteArray JNICALL Java_com_epson_lwprint_sdk_LWPrintDataMatrix_nativeGenerateDataMatrix(JNIEnv *env, jclass clazz, jbyteArray code, jint shape, jint prefix, jlongArray results)
{
    jsize n = (*env)->GetArrayLength(env, code);
    jbyte *s = (*env)->GetByteArrayElements(env, code, NULL);
    unsigned char *in = malloc(3 * n + 16);
    int len = 0, ret = ZINT_ERROR;
    jlong res[4] = { 1, 0, 0, 0 };
    jbyteArray out = NULL;
    struct zint_symbol *sym = ZBarcode_Create();

    sym->symbology = BARCODE_DATAMATRIX;
    sym->input_mode = DATA_MODE;
    if (prefix == PREFIX_FNC1) {
        /* GS1 mode takes AIs in brackets: each element string (the data and every part after a
         * GS separator) becomes "[" + its first 2 digits + "]" + the rest, which encodes the
         * same characters behind FNC1. */
        sym->input_mode = GS1_MODE | GS1NOCHECK_MODE;
        for (int i = 0, start = 0; i <= n; i++) {
            if (i == n || s[i] == 0x1D) {
                int m = i - start;
                len += sprintf((char *)in + len, "[%.*s]", m < 2 ? m : 2, (char *)s + start);
                if (m > 2) {
                    memcpy(in + len, s + start + 2, m - 2);
                    len += m - 2;
                }
                start = i + 1;
            }
        }
    } else if (prefix == PREFIX_MACRO05 || prefix == PREFIX_MACRO06) {
        len = sprintf((char *)in, "[)>\x1e%s\x1d", prefix == PREFIX_MACRO05 ? "05" : "06");
        memcpy(in + len, s, n);
        len += n;
        in[len++] = 0x1E;
        in[len++] = 0x04;
    } else {
        memcpy(in, s, n);
        len = n;
    }
    if (prefix == PREFIX_READER) {
        sym->output_options = READER_INIT;
    }
    if (shape < 0 || shape > 1 || prefix < PREFIX_NONE || prefix > PREFIX_MACRO06) {
        ret = -1;
    } else if (shape == 0) {
        sym->option_3 = DM_SQUARE;
        ret = ZBarcode_Encode(sym, in, len);
    } else {
        /* the ISO rectangles 8x18 .. 16x48 are sizes 25 .. 30, smallest first */
        for (sym->option_2 = 25; sym->option_2 <= 30; sym->option_2++) {
            ZBarcode_Clear(sym);
            ret = ZBarcode_Encode(sym, in, len);
            if (ret < ZINT_ERROR) {
                break;
            }
        }
    }
    if (ret >= 0 && ret < ZINT_ERROR) {
        int cells = sym->rows * sym->width;
        jbyte *bits = malloc(cells + 1);
        for (int y = 0; y < sym->rows; y++) {
            for (int x = 0; x < sym->width; x++) {
                bits[y * sym->width + x] = (sym->encoded_data[y][x >> 3] >> (x & 7)) & 1;
            }
        }
        out = (*env)->NewByteArray(env, cells);
        (*env)->SetByteArrayRegion(env, out, 0, cells, bits);
        free(bits);
        res[0] = 0;
        res[1] = sym->width;
        res[2] = sym->rows;
    } else if (ret >= ZINT_ERROR) {
        res[0] = 30;
        res[3] = ret;
    }
    (*env)->SetLongArrayRegion(env, results, 0, 4, res);
    ZBarcode_Delete(sym);
    free(in);
    (*env)->ReleaseByteArrayElements(env, code, s, JNI_ABORT);
    return out;
}
