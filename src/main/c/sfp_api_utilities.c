/*
 * sfp_api_utilities: the native date helpers declared by
 * mx.com.elmemex.jal.misaldo.utilities.DataUtils.
 *
 * Compact date: 2 bytes, big-endian, ((year - 2000) << 9) | (month << 5) | day
 * (7 | 4 | 5 bits, years 2000-2127). Its unsigned value grows with time, so two
 * compact dates compare as numbers.
 * Compact date-time: the compact date, then a big-endian time word
 * (hour << 11) | (minute << 5) | (second / 2).
 */
#include <jni.h>
#include <time.h>

static int compact_value(const jbyte *b)
{
    return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
}

/* byte[2]: today's date (local time) as a compact date */
JNIEXPORT jbyteArray JNICALL
Java_mx_com_elmemex_jal_misaldo_utilities_DataUtils_sfxUtilCaculateCurrentDateCompact(JNIEnv *env, jobject self)
{
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    int v = ((tm.tm_year + 1900 - 2000) << 9) | ((tm.tm_mon + 1) << 5) | tm.tm_mday;
    jbyte out[2] = { (jbyte) ((v >> 8) & 0xFF), (jbyte) (v & 0xFF) };
    jbyteArray result = (*env)->NewByteArray(env, 2);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, 2, out);
    return result;
}

/* 0 when the current date is on or before the limit date, 1 when later,
 * -1 when either array is missing or shorter than 2 bytes */
JNIEXPORT jint JNICALL
Java_mx_com_elmemex_jal_misaldo_utilities_DataUtils_sfxUtilCompareDates(JNIEnv *env, jobject self,
                                                                       jbyteArray current, jbyteArray limit)
{
    if (current == NULL || limit == NULL
        || (*env)->GetArrayLength(env, current) < 2 || (*env)->GetArrayLength(env, limit) < 2)
        return -1;
    jbyte c[2], l[2];
    (*env)->GetByteArrayRegion(env, current, 0, 2, c);
    (*env)->GetByteArrayRegion(env, limit, 0, 2, l);
    return compact_value(c) <= compact_value(l) ? 0 : 1;
}

static jintArray make_int_array(JNIEnv *env, const jint *values, jsize n)
{
    jintArray result = (*env)->NewIntArray(env, n);
    if (result != NULL && n > 0)
        (*env)->SetIntArrayRegion(env, result, 0, n, values);
    return result;
}

static void split_date(const jbyte *b, jint *out)
{
    int v = compact_value(b);
    out[0] = 2000 + (v >> 9);
    out[1] = (v >> 5) & 0x0F;
    out[2] = v & 0x1F;
}

/* int[3] {year, month, day} from the first two bytes; {0, 0, 0} for a missing or short array */
JNIEXPORT jintArray JNICALL
Java_mx_com_elmemex_jal_misaldo_utilities_DataUtils_uncompactDate(JNIEnv *env, jobject self, jbyteArray bytes)
{
    jint out[3] = { 0, 0, 0 };
    if (bytes != NULL && (*env)->GetArrayLength(env, bytes) >= 2) {
        jbyte b[2];
        (*env)->GetByteArrayRegion(env, bytes, 0, 2, b);
        split_date(b, out);
    }
    return make_int_array(env, out, 3);
}

/* int[6] {year, month, day, hour, minute, second} from 4 or more bytes,
 * int[3] {year, month, day} from 2 or 3 bytes, int[0] otherwise */
JNIEXPORT jintArray JNICALL
Java_mx_com_elmemex_jal_misaldo_utilities_DataUtils_uncompactDateTime(JNIEnv *env, jobject self, jbyteArray bytes)
{
    jint out[6];
    jsize len = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
    if (len < 2)
        return make_int_array(env, out, 0);
    jbyte b[4];
    (*env)->GetByteArrayRegion(env, bytes, 0, len >= 4 ? 4 : 2, b);
    split_date(b, out);
    if (len < 4)
        return make_int_array(env, out, 3);
    int t = compact_value(b + 2);
    out[3] = t >> 11;
    out[4] = (t >> 5) & 0x3F;
    out[5] = (t & 0x1F) * 2;
    return make_int_array(env, out, 6);
}
