/*
 * Stand-in for the native library "ardrone": the drone's Wi-Fi link, its video decoder and the GL
 * renderer of the HUD. That library is a device driver and a renderer, so it is not rebuilt here:
 * every native method the Java code declares does nothing or answers a plain default.
 * Each call is written to a small call log, so that a test can see which drone commands the app
 * sent (daltezo.ARDrone.NativeLog.drain(), test sources).
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <string.h>

static char call_log[65536];
static size_t call_len;
static int next_texture = 1;

static void note(const char *fmt, ...)
{
    char line[256];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    if (n > (int)sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    if (call_len + n >= sizeof call_log) call_len = 0;
    memcpy(call_log + call_len, line, n);
    call_len += n;
}

#define Z(b) ((b) ? 1 : 0)

/* call log for tests: returns the calls since the last drain, one a line */
JNIEXPORT jstring JNICALL Java_daltezo_ARDrone_NativeLog_drain(JNIEnv *e, jclass c)
{
    call_log[call_len] = 0;
    jstring s = (*e)->NewStringUTF(e, call_log);
    call_len = 0;
    return s;
}

/* DemoRenderer */
JNIEXPORT void JNICALL Java_daltezo_ARDrone_DemoRenderer_nativeInit(JNIEnv *e, jclass c) { note("nativeInit"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_DemoRenderer_nativeResize(JNIEnv *e, jclass c, jint w, jint h) { note("nativeResize %d %d", w, h); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_DemoRenderer_nativeRender(JNIEnv *e, jclass c) { }

/* Sprite: textures get ids, nothing is drawn */
JNIEXPORT void JNICALL Java_daltezo_ARDrone_Sprite_nativeDrawTexture(JNIEnv *e, jclass c, jint id, jint x, jint y, jint w, jint h) { }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_Sprite_nativeTextureVis(JNIEnv *e, jclass c, jint id, jboolean show) { }
JNIEXPORT jint JNICALL Java_daltezo_ARDrone_Sprite_nativeUpdateTexture(JNIEnv *e, jclass c, jint id, jint w, jint h, jintArray px)
{
    return id >= 0 ? id : next_texture++;
}

/* ARDroneSurface */
JNIEXPORT jboolean JNICALL Java_daltezo_ARDrone_ARDroneSurface_droneIsV2(JNIEnv *e, jclass c) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeDroneCombatEvent(JNIEnv *e, jclass c, jint ev) { note("nativeDroneCombatEvent %d", ev); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeFlightTime(JNIEnv *e, jclass c, jstring t) { }
JNIEXPORT jint JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeFlightAnimation(JNIEnv *e, jclass c, jint a, jint step) { note("nativeFlightAnimation %d %d", a, step); return 0; }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeSetupRecording(JNIEnv *e, jclass c, jint mode, jboolean usb, jboolean imp) { note("nativeSetupRecording %d %d %d", mode, Z(usb), Z(imp)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeSensorEvent(JNIEnv *e, jclass c, jint hd, jfloat p, jfloat r, jboolean abs) { note("nativeSensorEvent %d %.3f %.3f %d", hd, p, r, Z(abs)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeRefreshActive(JNIEnv *e, jclass c, jboolean a, jboolean pr) { note("nativeRefreshActive %d %d", Z(a), Z(pr)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeCommand(JNIEnv *e, jclass c, jint cmd, jint v, jint mode) { note("nativeCommand %d %d %d", cmd, v, mode); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeCyclicJoystickEvent(JNIEnv *e, jclass c, jint src, jfloat p, jfloat r, jboolean abs, jint hd) { note("nativeCyclicJoystickEvent %d %.3f %.3f %d %d", src, p, r, Z(abs), hd); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeTakeOffHeading(JNIEnv *e, jclass c, jint psi, jboolean rel) { note("nativeTakeOffHeading %d %d", psi, Z(rel)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeDroneFinished(JNIEnv *e, jclass c, jboolean f) { note("nativeDroneFinished %d", Z(f)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeCollectiveJoystickEvent(JNIEnv *e, jclass c, jint src, jfloat h, jfloat y) { note("nativeCollectiveJoystickEvent %d %.3f %.3f", src, h, y); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeSetRssi(JNIEnv *e, jclass c, jint rssi) { }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeNavData(JNIEnv *e, jclass c, jint b, jint a, jint vx, jint vy, jint fps) { }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeSetAvRecFPS(JNIEnv *e, jclass c, jint fps, jint alpha) { note("nativeSetAvRecFPS %d %d", fps, alpha); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneSurface_nativeScreenShot(JNIEnv *e, jclass c) { note("nativeScreenShot"); }

/* Map */
JNIEXPORT void JNICALL Java_daltezo_ARDrone_Map_nativeStopRecording(JNIEnv *e, jclass c) { note("nativeStopRecording"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_Map_nativeUpdateLocation(JNIEnv *e, jclass c, jdouble lat, jdouble lon, jdouble alt) { note("nativeUpdateLocation %.6f %.6f %.1f", lat, lon, alt); }

/* ARDroneDemo: the drone link */
JNIEXPORT jboolean JNICALL Java_daltezo_ARDrone_ARDroneDemo_neonSupported(JNIEnv *e, jclass c) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativeGoPro(JNIEnv *e, jclass c, jboolean on) { note("nativeGoPro %d", Z(on)); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativePause(JNIEnv *e, jclass c) { note("nativePause"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativeResume(JNIEnv *e, jclass c) { note("nativeResume"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativeStart(JNIEnv *e, jclass c, jstring ip)
{
    const char *s = (*e)->GetStringUTFChars(e, ip, NULL);
    note("nativeStart %s", s ? s : "");
    if (s) (*e)->ReleaseStringUTFChars(e, ip, s);
}
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativeStop(JNIEnv *e, jclass c) { note("nativeStop"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_nativeFlatTrim(JNIEnv *e, jclass c) { note("nativeFlatTrim"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_resetDroneConfig(JNIEnv *e, jclass c) { note("resetDroneConfig"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_requestNativeCallback(JNIEnv *e, jclass c) { note("requestNativeCallback"); }
JNIEXPORT void JNICALL Java_daltezo_ARDrone_ARDroneDemo_updateDataValid(JNIEnv *e, jclass c) { note("updateDataValid"); }
