/*
 * Shared by the native stand-ins in this folder (not a library of its own): each JNI native of the
 * SDK forwards to the static method of the same name and signature in a Java stand-in class under
 * stubs/java. FindClass runs with the class loader of the class that declares the native, so the
 * stand-in lives in the same loader as the SDK classes it reads (also inside a Robolectric sandbox).
 * A missing class or method leaves its Java exception pending; the native then returns 0/null.
 */
#ifndef STANDIN_FORWARD_H
#define STANDIN_FORWARD_H
#include <jni.h>

#define FORWARD(Kind, ret, cls, name, sig, ...) { \
    jclass k = (*env)->FindClass(env, cls); \
    if (k == NULL) return (ret) 0; \
    jmethodID m = (*env)->GetStaticMethodID(env, k, name, sig); \
    if (m == NULL) return (ret) 0; \
    return (ret) (*env)->CallStatic##Kind##Method(env, k, m, ##__VA_ARGS__); }

#define COMBEAN(n) "Lcom/norroro/engine/combean/" n ";"
#define RULEBEAN(n) "Lcom/norroro/engine/rulebean/" n ";"
#endif
