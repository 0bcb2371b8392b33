/*
 * Stand-in for the app's native library (the one behind com.jaldara.mena.jni.SecurityImplNative).
 * The app's own library is hidden in the Application class's encrypted tables and is not decoded; this
 * one has a plain name of its own, "mena-security" (libmena-security.so), which SecurityImplNative
 * loads. It returns this build's own keys, which stubs/server shares:
 *   getKeyStorePass()      the ASCII bytes of "mena-keystore-pass"
 *   getApplicationKey()    the ASCII bytes of "MenaAppKey-0001!" (16 bytes)
 *   getEncryptionPass(txt) 16 bytes, secret[i] ^ txt[i % txt.length] with secret "MenaFieldKey2026";
 *                          the secret itself for a null or empty txt
 */
#include <jni.h>
#include <string.h>

static const char KEY_STORE_PASS[] = "mena-keystore-pass";
static const char APPLICATION_KEY[] = "MenaAppKey-0001!";
static const char FIELD_SECRET[] = "MenaFieldKey2026";
#define FIELD_KEY_LENGTH 16

static jbyteArray to_byte_array(JNIEnv *env, const char *bytes, jsize length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    }
    return array;
}

JNIEXPORT jbyteArray JNICALL
Java_com_jaldara_mena_jni_SecurityImplNative_getKeyStorePass(JNIEnv *env, jobject self) {
    return to_byte_array(env, KEY_STORE_PASS, (jsize) strlen(KEY_STORE_PASS));
}

JNIEXPORT jbyteArray JNICALL
Java_com_jaldara_mena_jni_SecurityImplNative_getApplicationKey(JNIEnv *env, jobject self) {
    return to_byte_array(env, APPLICATION_KEY, (jsize) strlen(APPLICATION_KEY));
}

JNIEXPORT jbyteArray JNICALL
Java_com_jaldara_mena_jni_SecurityImplNative_getEncryptionPass(JNIEnv *env, jobject self, jbyteArray txt) {
    char key[FIELD_KEY_LENGTH];
    jsize length = txt != NULL ? (*env)->GetArrayLength(env, txt) : 0;
    memcpy(key, FIELD_SECRET, FIELD_KEY_LENGTH);
    if (length > 0) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, txt, NULL);
        if (bytes == NULL) {
            return NULL;
        }
        for (int i = 0; i < FIELD_KEY_LENGTH; i++) {
            key[i] ^= (char) bytes[i % length];
        }
        (*env)->ReleaseByteArrayElements(env, txt, bytes, JNI_ABORT);
    }
    return to_byte_array(env, key, FIELD_KEY_LENGTH);
}
