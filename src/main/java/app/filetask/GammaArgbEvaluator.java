/*
 * Blends two packed ARGB colors for an animator. Each channel is unpacked to 0..1, and color
 * channels are moved into linear light with a 2.2 power, mixed by the fraction and converted back;
 * alpha is mixed directly. A single shared instance is exposed through getInstance.
 */
package app.filetask;

import android.animation.TypeEvaluator;
import android.support.annotation.RestrictTo;

/**An RGB color evaluator that performs gamma color correctness during interpolation.*/
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GammaArgbEvaluator implements TypeEvaluator {

  private static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

  public static GammaArgbEvaluator getInstance() {
    return INSTANCE;
  }

  @Override
  public Object evaluate(float fraction, Object startValue, Object endValue) {
    // The start and end values must be boxed Integers holding ARGB colors, or the casts fail.
    int startColor = (int) startValue;
    float startA = ((startColor >> 24) & 0xff) / 255.0f;
    float startC1 = ((startColor >> 16) & 0xff) / 255.0f;
    float startC2 = ((startColor >> 8) & 0xff) / 255.0f;
    float startC3 = ((startColor) & 0xff) / 255.0f;

    int endColor = (int) endValue;
    float endA = ((endColor >> 24) & 0xff) / 255.0f;
    float endC1 = ((endColor >> 16) & 0xff) / 255.0f;
    float endC2 = ((endColor >> 8) & 0xff) / 255.0f;
    float endC3 = ((endColor) & 0xff) / 255.0f;

    // start color gamma to linear colorspace
    startC1 = (float) Math.pow(startC1, 2.2);
    startC2 = (float) Math.pow(startC2, 2.2);
    startC3 = (float) Math.pow(startC3, 2.2);

    // end color gamma to linear colorspace
    endC1 = (float) Math.pow(endC1, 2.2);
    endC2 = (float) Math.pow(endC2, 2.2);
    endC3 = (float) Math.pow(endC3, 2.2);

    // interpolate in linear colorspace
    float c1 = startC1 + fraction * (endC1 - startC1);
    float c2 = startC2 + fraction * (endC2 - startC2);
    float c3 = startC3 + fraction * (endC3 - startC3);

    // interpolate alpha
    float a = startA + fraction * (endA - startA);

    // convert back to gamma colorspace
    c1 = (float) Math.pow(c1, 1.0 / 2.2);
    c2 = (float) Math.pow(c2, 1.0 / 2.2);
    c3 = (float) Math.pow(c3, 1.0 / 2.2);

    // Channels are rounded back to 0..255 and reassembled; alpha 255 shifted left by 24 sets the
    // sign bit, which the OR keeps, giving the usual negative int for opaque colors.
    return Math.round(a * 255) << 24
          | Math.round(c1 * 255) << 16
          | Math.round(c2 * 255) << 8
          | Math.round(c3 * 255);
  }
}
