/*
 * Stand-in for the app's native helper library "lg" (com.lg.jni.JNIHelper), which can't be had.
 * rotateBitmapCcw90 really rotates; s gives a stand-in chat password; k and kd hold hidden keys that
 * are not reproduced here, so they return no key (null) and the app's decrypt paths fail as with a
 * bad key.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

/* The bitmap's pixels go through its own Java methods (getPixels/createBitmap/setPixels), since the
 * Android bitmap C API (libjnigraphics) isn't there when the app runs on a plain JVM. */
JNIEXPORT jobject JNICALL Java_com_lg_jni_JNIHelper_rotateBitmapCcw90(JNIEnv *env, jclass cls, jobject bitmap)
{
	if (bitmap == NULL)
		return NULL;
	jclass bmpCls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, bmpCls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, bmpCls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, bmpCls, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, bmpCls, "setPixels", "([IIIIIII)V");
	jmethodID getConfig = (*env)->GetMethodID(env, bmpCls, "getConfig", "()Landroid/graphics/Bitmap$Config;");
	jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
	jmethodID createBitmap = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
			"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	if (!getWidth || !getHeight || !getPixels || !setPixels || !getConfig || !createBitmap)
		return NULL;

	jint w = (*env)->CallIntMethod(env, bitmap, getWidth);
	jint h = (*env)->CallIntMethod(env, bitmap, getHeight);
	if (w <= 0 || h <= 0)
		return NULL;
	jobject config = (*env)->CallObjectMethod(env, bitmap, getConfig);
	if (config == NULL) {
		jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
		jfieldID argb = (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
		config = (*env)->GetStaticObjectField(env, configCls, argb);
	}

	jintArray srcArr = (*env)->NewIntArray(env, w * h);
	jintArray dstArr = (*env)->NewIntArray(env, w * h);
	if (srcArr == NULL || dstArr == NULL)
		return NULL;
	(*env)->CallVoidMethod(env, bitmap, getPixels, srcArr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env))
		return NULL;

	jint *src = (*env)->GetIntArrayElements(env, srcArr, NULL);
	jint *dst = (*env)->GetIntArrayElements(env, dstArr, NULL);
	/* A quarter turn anticlockwise: the result is h wide and w high; source column x becomes row
	 * w-1-x, source row y becomes column y. */
	for (jint y = 0; y < h; y++)
		for (jint x = 0; x < w; x++)
			dst[(w - 1 - x) * h + y] = src[y * w + x];
	(*env)->ReleaseIntArrayElements(env, srcArr, src, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, dstArr, dst, 0);

	jobject rotated = (*env)->CallStaticObjectMethod(env, bitmapClass, createBitmap, h, w, config);
	if (rotated == NULL || (*env)->ExceptionCheck(env))
		return NULL;
	(*env)->CallVoidMethod(env, rotated, setPixels, dstArr, 0, h, 0, 0, h, w);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	return rotated;
}

/* Hidden key: not reproduced. */
JNIEXPORT jstring JNICALL Java_com_lg_jni_JNIHelper_k(JNIEnv *env, jclass cls, jstring str)
{
	return NULL;
}

/* Hidden key: not reproduced. */
JNIEXPORT jstring JNICALL Java_com_lg_jni_JNIHelper_kd(JNIEnv *env, jclass cls, jstring str)
{
	return NULL;
}

/* Stand-in chat password for a user id: "s" and the 32-bit FNV-1a hash of the id in hex. The chat
 * stand-in accepts any password; this only keeps it stable per user. */
JNIEXPORT jstring JNICALL Java_com_lg_jni_JNIHelper_s(JNIEnv *env, jclass cls, jstring userId)
{
	if (userId == NULL)
		return NULL;
	const char *id = (*env)->GetStringUTFChars(env, userId, NULL);
	if (id == NULL)
		return NULL;
	uint32_t hash = 2166136261u;
	for (const unsigned char *p = (const unsigned char *) id; *p; p++) {
		hash ^= *p;
		hash *= 16777619u;
	}
	(*env)->ReleaseStringUTFChars(env, userId, id);
	char out[16];
	snprintf(out, sizeof out, "s%08x", hash);
	return (*env)->NewStringUTF(env, out);
}
