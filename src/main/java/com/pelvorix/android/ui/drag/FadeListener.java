/*
 * Receives fade start, per-frame progress with the previous value, and end.
 */
package com.pelvorix.android.ui.drag;

public interface FadeListener {
    abstract public void onFadeStart();

    abstract public void onFadeUpdate(float progress, float oldProgress);

    abstract public void onFadeEnd();
}
