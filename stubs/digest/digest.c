/*
 * Stand-in for the app's native "digest" library (libdigest.so, not in the tree), which
 * com.alvetro.niuwa.logic.network.Digest loads with System.loadLibrary("digest").
 *
 * Digest.getDigest(body) here is FNV-1a, 64 bit, over the string's UTF-16 code units (each unit
 * fed as two bytes, low byte first), written as 16 lower-case hex digits. The backend stand-in
 * (stubs/backend, Signature.java) signs its answers with the same function: its "result" header is
 * Base64(16 characters + digest + 16 characters), which ApiClient's ChecksumInterceptor checks.
 *
 * Built by build/android-prep.sh with the machine's gcc into target/native/libdigest.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_alvetro_niuwa_logic_network_Digest_getDigest(JNIEnv *env, jclass cls, jstring body) {
    uint64_t h = 14695981039346656037ULL;
    char out[17];
    if (body != NULL) {
        jsize n = (*env)->GetStringLength(env, body);
        const jchar *units = (*env)->GetStringChars(env, body, NULL);
        if (units == NULL) {
            return NULL;
        }
        for (jsize i = 0; i < n; i++) {
            h = (h ^ (units[i] & 0xff)) * 1099511628211ULL;
            h = (h ^ (units[i] >> 8)) * 1099511628211ULL;
        }
        (*env)->ReleaseStringChars(env, body, units);
    }
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}
