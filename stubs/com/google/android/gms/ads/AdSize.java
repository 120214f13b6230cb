package com.google.android.gms.ads;

/**
 * Stand-in for the Google mobile ads SDK's banner size (width and height in dp).
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
