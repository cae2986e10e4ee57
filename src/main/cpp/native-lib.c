#include <jni.h>
#include <stdlib.h>

/* The API base URL: the setting WALLPAPER_API_URL, else the server on this machine. */
static jstring base_url(JNIEnv *env) {
    const char *url = getenv("WALLPAPER_API_URL");
    return (*env)->NewStringUTF(env, url && *url ? url : "http://localhost:8080/");
}

JNIEXPORT jstring JNICALL
Java_com_mellatix_boysphotoposes_MyApplication_stringFromJNI(JNIEnv *env, jobject thiz) {
    return base_url(env);
}

JNIEXPORT jstring JNICALL
Java_com_mellatix_boysphotoposes_activity_SplashActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return base_url(env);
}
