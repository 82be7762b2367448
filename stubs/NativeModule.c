/*
 * Stand-in for the game's native engine, libNativeModule, which is not part of this project. Each
 * native method of JNI.java that the Java side calls only logs its name and arguments through
 * android.util.Log (tag "NativeModule"), so that a run shows what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void Log(JNIEnv *env, const char *format, ...)
{
	char message[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "NativeModule"), (*env)->NewStringUTF(env, message));
}

/* Copies a Java string into buffer, so that it can be logged. */
static const char *Text(JNIEnv *env, jstring value, char *buffer, int size)
{
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buffer, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

#define NAME(method) Java_com_brirelio_simplerockets_JNI_##method
#define BOOL(value) ((value) ? "true" : "false")

JNIEXPORT void JNICALL NAME(RequestComplete)(JNIEnv *env, jclass c, jint requestId, jbyteArray data, jint responseCode)
{
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	Log(env, "RequestComplete(%d, %d bytes: %.*s, %d)", requestId, length, length, (const char *)bytes, responseCode);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL NAME(RequestFail)(JNIEnv *env, jclass c, jint requestId, jstring error)
{
	char text[4096];
	Log(env, "RequestFail(%d, %s)", requestId, Text(env, error, text, sizeof text));
}

JNIEXPORT void JNICALL NAME(Initialize)(JNIEnv *env, jclass c, jstring gameCode, jstring storageLocation, jstring galaxyGenerator, jboolean isKindleFire)
{
	char code[1024], storage[2048], generator[2048];
	Log(env, "Initialize(%s, %s, %s, %s)", Text(env, gameCode, code, sizeof code), Text(env, storageLocation, storage, sizeof storage),
		Text(env, galaxyGenerator, generator, sizeof generator), BOOL(isKindleFire));
}

JNIEXPORT void JNICALL NAME(StopApplication)(JNIEnv *env, jclass c) { Log(env, "StopApplication()"); }
JNIEXPORT void JNICALL NAME(RestartApplication)(JNIEnv *env, jclass c) { Log(env, "RestartApplication()"); }
JNIEXPORT void JNICALL NAME(DrawFrame)(JNIEnv *env, jclass c) { Log(env, "DrawFrame()"); }
JNIEXPORT void JNICALL NAME(SurfaceCreated)(JNIEnv *env, jclass c) { Log(env, "SurfaceCreated()"); }
JNIEXPORT void JNICALL NAME(QueueBackButtonEvent)(JNIEnv *env, jclass c) { Log(env, "QueueBackButtonEvent()"); }

JNIEXPORT void JNICALL NAME(SurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height)
{
	Log(env, "SurfaceChanged(%d, %d)", width, height);
}

JNIEXPORT void JNICALL NAME(QueueKeyEvent)(JNIEnv *env, jclass c, jchar key, jboolean isEnterKey, jboolean isDeleteKey)
{
	Log(env, "QueueKeyEvent(%d, %s, %s)", key, BOOL(isEnterKey), BOOL(isDeleteKey));
}

JNIEXPORT void JNICALL NAME(QueueTouchDownEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y) { Log(env, "QueueTouchDownEvent(%.1f, %.1f)", x, y); }
JNIEXPORT void JNICALL NAME(QueueTouchMoveEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y) { Log(env, "QueueTouchMoveEvent(%.1f, %.1f)", x, y); }
JNIEXPORT void JNICALL NAME(QueueTouchUpEvent)(JNIEnv *env, jclass c, jfloat x, jfloat y) { Log(env, "QueueTouchUpEvent(%.1f, %.1f)", x, y); }

JNIEXPORT void JNICALL NAME(QueueMultiTouchBeginEvent)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	Log(env, "QueueMultiTouchBeginEvent(%.1f, %.1f, %.1f, %.1f)", x1, y1, x2, y2);
}

JNIEXPORT void JNICALL NAME(QueueMultiTouchMoveEvent)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	Log(env, "QueueMultiTouchMoveEvent(%.1f, %.1f, %.1f, %.1f)", x1, y1, x2, y2);
}

JNIEXPORT void JNICALL NAME(QueueMultiTouchEndEvent)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2)
{
	Log(env, "QueueMultiTouchEndEvent(%.1f, %.1f, %.1f, %.1f)", x1, y1, x2, y2);
}
