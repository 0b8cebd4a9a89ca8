/*
 * Natives of core/command/CommandFilter: per-instance state kept in mNativeObject.
 */
#include <stdint.h>
#include <stdlib.h>
#include <jni.h>
#include "com_epson_lwprint_sdk_core_command_CommandFilter.h"

typedef struct {
    int unused;
} FilterState;

static jfieldID stateField(JNIEnv *env, jobject thiz)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeObject", "J");
}

static FilterState *getState(JNIEnv *env, jobject thiz)
{
    return (FilterState *)(intptr_t)(*env)->GetLongField(env, thiz, stateField(env, thiz));
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeInit(JNIEnv *env, jobject thiz)
{
    FilterState *s = calloc(1, sizeof(FilterState));
    (*env)->SetLongField(env, thiz, stateField(env, thiz), (jlong)(intptr_t)s);
}

JNIEXPORT void JNICALL Java_com_epson_lwprint_sdk_core_command_CommandFilter_nativeTerm(JNIEnv *env, jobject thiz)
{
    free(getState(env, thiz));
    (*env)->SetLongField(env, thiz, stateField(env, thiz), 0);
}
