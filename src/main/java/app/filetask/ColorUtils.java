/*
 * Colour maths on packed ARGB ints: conversion between sRGB, HSL and XYZ, alpha compositing, and
 * luminance contrast. contrastRatio first composites a translucent foreground over an opaque
 * background, then compares luminances from getLuminance, which fills a per-thread scratch array
 * through colorToXyz. minAlphaForContrast binary-searches an alpha by calling contrastRatio
 * repeatedly. Translucent backgrounds are rejected with IllegalArgumentException.
 */
package app.filetask;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * Each thread has its own three-element array, so getLuminance allocates nothing after its
     * first call and threads never share a buffer.
     */
    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<double[]>();

    /**
     * Returns luminance in 0..1 and ignores alpha. White has Y = 100, so it gives 1.0; black gives
     * 0.0.
     */
    public static double getLuminance(int color) {
        final double[] result = getXyzBuffer();
        colorToXyz(color, result);
        // Luminance is the Y component
        return result[1] / 100;
    }

    private static float clamp(float value, float min, float max) {
        return value <min ? min :value >max ? max : value;
    }

    /**
     * Performs "over" compositing. Example: red 255 at alpha 128 over an opaque black background
     * gives a = 255 and red = (255*255*128)/(255*255) = 128.
     */
    public static int compositeColors(int foreground, int background) {
        final int bgAlpha = Color.alpha(background);
        final int fgAlpha = Color.alpha(foreground);
        final int a = compositeAlpha(fgAlpha, bgAlpha);

        final int r = compositeComponent(Color.red(foreground), fgAlpha,
                Color.red(background), bgAlpha, a);
        final int g = compositeComponent(Color.green(foreground), fgAlpha,
                Color.green(background), bgAlpha, a);
        final int b = compositeComponent(Color.blue(foreground), fgAlpha,
                Color.blue(background), bgAlpha, a);

        return Color.argb(a, r, g, b);
    }

    /**
     * Returns the smallest alpha at which the foreground still reaches minContrastRatio on the
     * opaque background. Returns -1 if even full opacity falls short, because no lower alpha could
     * then pass.
     */
    public static int minAlphaForContrast(int foreground, int background,float minContrastRatio) {
        int testForeground = foreground;
        final int bgAlpha = Color.alpha(background);
        if (bgAlpha != 255) {
            throw new IllegalArgumentException("background can not be translucent: #"+
                    Integer.toHexString(background));
        }

        double ratio = contrastRatio(withAlpha(testForeground, 255), background);
        if (ratio < minContrastRatio) {
            return -1;
        }

        // Binary search to find a value with the minimum value which provides the given
        // contrast ratio
        int numIterations = 0;
        int minAlpha = 0;
        int maxAlpha = 255;

        // maxAlpha always holds an alpha that passes, and minAlpha only moves to alphas that fail.
        // The gap halves each step, from 255 down to 1 in about eight steps, so the 10-iteration
        // cap is not reached.
        while (numIterations <= 10 &&
                (maxAlpha - minAlpha) > 1) {
            final int testAlpha = (minAlpha + maxAlpha) / 2;

            // Only the alpha byte changes; the foreground's RGB is kept across iterations.
            testForeground = withAlpha(testForeground, testAlpha);
            ratio = contrastRatio(testForeground, background);

            if (ratio < minContrastRatio) {
                minAlpha = testAlpha;
            } else {
                maxAlpha = testAlpha;
            }
            numIterations++;
        }
        return maxAlpha;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Computes a weighted sum divided by the resulting alpha. A fully transparent result returns 0
     * instead of dividing by zero.
     */
    private static int compositeComponent(int fgC, int fgA, int bgC, int bgA, int a) {
        if (a == 0) return 0;
        return ((255 * fgC * fgA) + (bgC * bgA * (255 - fgA))) / (a * 255);
    }

    /**
     * Expects hue in degrees from 0 to 360 and s, l in 0..1. Here c is the chroma and m is added
     * to every channel. Example: h = 120, s = 1, l = 0.5 gives c = 1, m = 0, x = 0 and segment 2,
     * which is pure green.
     */
    public static int hslToColor(float[] hsl) {
        final float h = hsl[0];
        final float s = hsl[1];
        final float l = hsl[2];

        final float c = (1f - Math.abs(2 * l - 1f)) * s;
        final float m = l - 0.5f * c;
        final float x = c * (1f - Math.abs((h / 60f % 2f) - 1f));

        // Case 6 covers h of exactly 360. Segments outside 0..6 match no case and leave the colour
        // black.
        final int hueSegment = (int) h / 60;

        int r = 0, g = 0, b = 0;

        switch (hueSegment) {
            case 0:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * (x + m));
                b = Math.round(255 * m);
                break;
            case 1:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * (c + m));
                b = Math.round(255 * m);
                break;
            case 2:
                r = Math.round(255 * m);
                g = Math.round(255 * (c + m));
                b = Math.round(255 * (x + m));
                break;
            case 3:
                r = Math.round(255 * m);
                g = Math.round(255 * (x + m));
                b = Math.round(255 * (c + m));
                break;
            case 4:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (c + m));
                break;
            case 5:
            case 6:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (x + m));
                break;
        }

        r = clamp(r, 0, 255);
        g = clamp(g, 0, 255);
        b = clamp(b, 0, 255);

        return Color.rgb(r, g, b);
    }

    /**
     * Linearizes each sRGB channel (a linear segment below 0.04045, a 2.4 power curve above it),
     * then applies the XYZ matrix scaled by 100.
     */
    public static void rgbToXyz(int r, int g, int b, double[] outXyz) {
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        double sr = r / 255.0;
        sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = g / 255.0;
        sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = b / 255.0;
        sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

        outXyz[0] = 100 * (sr * 0.4124 + sg * 0.3576 + sb * 0.1805);
        outXyz[1] = 100 * (sr * 0.2126 + sg * 0.7152 + sb * 0.0722);
        outXyz[2] = 100 * (sr * 0.0193 + sg * 0.1192 + sb * 0.9505);
    }

    private static int compositeAlpha(int foregroundAlpha, int backgroundAlpha) {
        // The combined alpha is 255 minus the product of the two transparencies. Example: 128 over
        // 128 gives 255 - (127*127)/255 = 192.
        return 0xFF - (((0xFF - backgroundAlpha) * (0xFF - foregroundAlpha)) / 0xFF);
    }

    /**
     * Writes hue in degrees and s, l in 0..1 into hsl, which needs at least three elements.
     */
    public static void rgbToHsl(int r, int g, int b, float[] hsl) {
        final float rf = r / 255f;
        final float gf = g / 255f;
        final float bf = b / 255f;

        final float max = Math.max(rf, Math.max(gf, bf));
        final float min = Math.min(rf, Math.min(gf, bf));
        final float deltaMaxMin = max - min;

        float h, s;
        final float l = (max + min) / 2f;

        if (max == min) {
            // Monochromatic
            h = s = 0f;
        } else {
            // The hue formula depends on which channel is largest. Pure blue takes the last branch
            // with h = 4, which becomes 240 degrees.
            if (max == rf) {
                h = ((gf - bf) / deltaMaxMin) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / deltaMaxMin) + 2f;
            } else {
                h = ((rf - gf) / deltaMaxMin) + 4f;
            }

            // The branch runs only when max != min, so l lies strictly between 0 and 1 and the
            // denominator is positive.
            s = deltaMaxMin / (1f - Math.abs(2f * l - 1f));
        }

        h = (h * 60f) % 360f;
        // The red branch can give a negative hue, and % keeps the sign, so 360 is added to bring
        // it into range.
        if (h < 0) {
            h += 360f;
        }

        hsl[0] = clamp(h, 0f, 360f);
        hsl[1] = clamp(s, 0f, 1f);
        hsl[2] = clamp(l, 0f, 1f);
    }

    public static void colorToXyz(int color, double[] outXyz) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
    }

    public static void colorToHsl(final int color, float[] outHsl) {
        rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), outHsl);
    }

    private static double[] getXyzBuffer() {
        double[] result = xyzBuffer.get();
        if (result == null) {
            result = new double[3];
            xyzBuffer.set(result);
        }
        return result;
    }

    /**
     * Returns the lighter luminance over the darker, each plus 0.05. The result runs from 1 to 21;
     * white on black gives 1.05/0.05.
     */
    public static double contrastRatio(int foreground, int background) {
        final int bgAlpha = Color.alpha(background);
        if (bgAlpha != 255) {
            throw new IllegalArgumentException("background can not be translucent: #"+
                    Integer.toHexString(background));
        }
        if (Color.alpha(foreground) < 255) {
            // If the foreground is translucent, composite the foreground over the background
            foreground = compositeColors(foreground, background);
        }

        final double foregroundLuminance = getLuminance(foreground) + 0.05;
        final double backgroundLuminance = getLuminance(background) + 0.05;

        // Now return the lighter luminance divided by the darker luminance
        return Math.max(foregroundLuminance, backgroundLuminance) / Math.min(foregroundLuminance, backgroundLuminance);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Replaces the top byte; 0xFF112233 with alpha 128 becomes 0x80112233.
        return color & 0x00ffffff | (alpha << 24);
    }

}
