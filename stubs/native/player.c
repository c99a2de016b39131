/* Stands in for the app's native live-stream player (libmain.so, SDL + decoder) that the Wi-Fi panel loads. */
/*
 * It decodes no stream: it prints what it is given (the main's URL, mode, surface size and start
 * string, and each event) to stdout, or to the file the Java property player.out names; its main
 * loop runs until the panel quits; a photo is the (black) picture at the surface size as PNG; a
 * recording file holds no frames since no stream reaches it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_cn_com_syretix_anyscope_activities_##cls##_##name

static FILE *out;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static int quit;
static int width = 1, height = 1;
static FILE *recording;

#define say(...) do { fprintf(out, "player: " __VA_ARGS__); fputc('\n', out); fflush(out); } while (0)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    const char *path = NULL;
    jstring name, value;
    jclass sys;

    out = stdout;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_VERSION_1_6;
    sys = (*env)->FindClass(env, "java/lang/System");
    name = (*env)->NewStringUTF(env, "player.out");
    value = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys,
            "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), name);
    if (value != NULL && (path = (*env)->GetStringUTFChars(env, value, NULL)) != NULL) {
        out = fopen(path, "a");
        if (out == NULL)
            out = stdout;
        (*env)->ReleaseStringUTFChars(env, value, path);
    }
    return JNI_VERSION_1_6;
}

/* Copies a Java string (NULL -> "(null)") into buf. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n)
{
    const char *c;

    if (s == NULL)
        return "(null)";
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

JNI(jint, ControlPanelActivitysdl, nativeRunMain)(JNIEnv *env, jclass cls, jstring library, jstring function, jobject arguments)
{
    char lib[256], fn[64], a[5][256];
    const char *arg[5];
    jsize n = arguments ? (*env)->GetArrayLength(env, (jobjectArray)arguments) : 0;
    int i;

    for (i = 0; i < 5; i++)
        arg[i] = i < n ? str(env, (*env)->GetObjectArrayElement(env, (jobjectArray)arguments, i), a[i], sizeof a[i]) : "";
    say("main %s %s", str(env, library, lib, sizeof lib), str(env, function, fn, sizeof fn));
    say("url %s mode %s size %sx%s start %s", arg[0], arg[1], arg[2], arg[3], arg[4]);

    /* Main loop: runs until the panel quits (a quit that came first ends it at once). */
    pthread_mutex_lock(&lock);
    while (!quit)
        pthread_cond_wait(&cond, &lock);
    quit = 0;
    pthread_mutex_unlock(&lock);
    say("main returns");
    return 0;
}

JNI(void, ControlPanelActivitysdl, nativeQuit)(JNIEnv *env, jclass cls)
{
    say("quit");
    pthread_mutex_lock(&lock);
    quit = 1;
    pthread_cond_signal(&cond);
    pthread_mutex_unlock(&lock);
}

JNI(void, ControlPanelActivitysdl, onNativeResize)(JNIEnv *env, jclass cls, jint x, jint y, jint format, jfloat rate)
{
    width = x > 0 ? x : 1;
    height = y > 0 ? y : 1;
    say("resize %dx%d format %d rate %.1f", x, y, format, rate);
}

JNI(void, ControlPanelActivitysdl, onNativeSurfaceChanged)(JNIEnv *env, jclass cls)
{
    say("surface changed");
}

JNI(void, ControlPanelActivitysdl, onNativeMouse)(JNIEnv *env, jclass cls, jint button, jint action, jfloat x, jfloat y)
{
    say("mouse button %d action %d x %.3f y %.3f", button, action, x, y);
}

JNI(void, ControlPanelActivitysdl, onNativeTouch)(JNIEnv *env, jclass cls, jint dev, jint finger, jint action, jfloat x, jfloat y, jfloat p)
{
    say("touch dev %d finger %d action %d x %.3f y %.3f p %.3f", dev, finger, action, x, y, p);
}

JNI(void, ControlPanelActivitysdl, onNativeAccel)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    say("accel %.3f %.3f %.3f", x, y, z);
}

JNI(jint, SDLControllerManager, onNativePadDown)(JNIEnv *env, jclass cls, jint dev, jint key)
{
    say("pad down dev %d key %d", dev, key);
    return 0;
}

JNI(jint, SDLControllerManager, onNativePadUp)(JNIEnv *env, jclass cls, jint dev, jint key)
{
    say("pad up dev %d key %d", dev, key);
    return 0;
}

JNI(void, SDLInputConnection, nativeCommitText)(JNIEnv *env, jclass cls, jstring text, jint pos)
{
    char buf[256];

    say("text \"%s\" %d", str(env, text, buf, sizeof buf), pos);
}

static void be32(unsigned char *b, uint32_t v)
{
    b[0] = v >> 24; b[1] = v >> 16; b[2] = v >> 8; b[3] = v;
}

static uint32_t crc32(uint32_t c, const unsigned char *p, size_t n)
{
    int k;

    c = ~c;
    while (n--)
        for (c ^= *p++, k = 0; k < 8; k++)
            c = (c >> 1) ^ (0xEDB88320u & -(c & 1));
    return ~c;
}

static void chunk(FILE *f, const char *type, const unsigned char *data, size_t n)
{
    unsigned char b[4];

    be32(b, n);
    fwrite(b, 1, 4, f);
    fwrite(type, 1, 4, f);
    fwrite(data, 1, n, f);
    be32(b, crc32(crc32(0, (const unsigned char *)type, 4), data, n));
    fwrite(b, 1, 4, f);
}

/* The current picture (black: no stream is decoded) as an 8-bit grey PNG, zlib stored blocks. */
JNI(jint, ControlPanelActivitysdl, nativeTakePhoto)(JNIEnv *env, jclass cls, jstring path)
{
    char name[1024];
    size_t raw = (size_t)height * (width + 1), blocks = raw / 65535 + 1, pos = 2, done = 0;
    unsigned char ihdr[13] = {0}, *z = malloc(raw + blocks * 5 + 6);
    const char *file = str(env, path, name, sizeof name);
    FILE *f = fopen(file, "wb");
    int ok = f != NULL && z != NULL;

    if (ok) {
        be32(ihdr, width);
        be32(ihdr + 4, height);
        ihdr[8] = 8;                         /* 8 bits, grey, no interlace */
        z[0] = 0x78;
        z[1] = 0x01;
        while (done < raw) {                 /* every byte (row filter and pixel) is 0 */
            size_t len = raw - done < 65535 ? raw - done : 65535;
            z[pos++] = done + len == raw;
            z[pos++] = len & 0xff;
            z[pos++] = len >> 8;
            z[pos++] = ~len & 0xff;
            z[pos++] = (~len >> 8) & 0xff;
            memset(z + pos, 0, len);
            pos += len;
            done += len;
        }
        be32(z + pos, (uint32_t)(raw % 65521) << 16 | 1); /* adler32 of raw zero bytes */
        fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
        chunk(f, "IHDR", ihdr, 13);
        chunk(f, "IDAT", z, pos + 4);
        chunk(f, "IEND", NULL, 0);
        ok = fclose(f) == 0;
    } else if (f != NULL) {
        fclose(f);
    }
    free(z);
    say("photo %s %dx%d %s", file, width, height, ok ? "saved" : "failed");
    return ok ? 0 : -1;
}

JNI(jint, ControlPanelActivitysdl, nativeStartRecord)(JNIEnv *env, jclass cls, jstring path)
{
    char name[1024];
    const char *file = str(env, path, name, sizeof name);

    if (recording != NULL)
        fclose(recording);
    recording = fopen(file, "wb");
    say("record start %s %s", file, recording ? "ok" : "failed");
    return recording ? 0 : -1;
}

JNI(jint, ControlPanelActivitysdl, nativeStopRecord)(JNIEnv *env, jclass cls)
{
    int ok = recording != NULL && fclose(recording) == 0;

    recording = NULL;
    say("record stop %s", ok ? "ok" : "failed");
    return ok ? 1 : -1;
}
