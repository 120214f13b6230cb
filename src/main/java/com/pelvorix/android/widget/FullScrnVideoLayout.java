/*
 * A FrameLayout that shows each press to an optional listener, then dispatches the event to its
 * children as usual.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FullScrnVideoLayout extends FrameLayout
{
  /**
   * Optional; only press events reach it.
   */
  private View.OnTouchListener touchListener;

  public FullScrnVideoLayout(Context context)
  {
    super(context);
  }

  public FullScrnVideoLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public FullScrnVideoLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // The listener's return value is ignored, so it cannot consume the press.
    if ((this.touchListener != null) && (event.getAction() == MotionEvent.ACTION_DOWN))
      this.touchListener.onTouch(this, event);
    return super.dispatchTouchEvent(event);
  }

  public void setTouchListener(View.OnTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }
}
