package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: the rewarded video ad interface that the no-op ank implements.
 */
public abstract class cl {
    public abstract void a();
    public abstract void a(com.google.android.gms.dynamic.a value);
    public abstract void a(cp listener);
    public abstract void a(cv value);
    public abstract void a(String str);
    public abstract void a(boolean z);
    public abstract void b(com.google.android.gms.dynamic.a value);
    public abstract boolean b();
    public abstract void c();
    public abstract void c(com.google.android.gms.dynamic.a value);
    public abstract void d();
    public abstract void e();
    public abstract String f();
}
