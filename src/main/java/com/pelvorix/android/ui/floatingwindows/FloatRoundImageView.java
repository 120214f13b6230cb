package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The bubble's centre image, clipped to a circle.
 */
public class FloatRoundImageView extends ImageView {
  private final Path clip = new Path();

  public FloatRoundImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    this.clip.reset();
    this.clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
    canvas.clipPath(this.clip);
    super.onDraw(canvas);
  }
}
