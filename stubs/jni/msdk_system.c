/*
 * Stand-in for the SDK's native core, libMSDKSystem, which can't be had here: a real shared
 * library with nothing in it beyond what loading needs. Its Java face is
 * com.tencent.msdk.api.refactor.UnifyMSDK in stubs/.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
