package com.google.android.gms.internal;

/**
 * Stand-in for an obfuscated class of the Play services ads client: a job that aol runs for it,
 * here the task it was made with.
 */
final class aok {
    private final Runnable job;

    aok(Runnable job) {
        this.job = job;
    }

    static void a(aok owner) {
        owner.job.run();
    }
}
