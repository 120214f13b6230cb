package com.pelvorix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FullScrnVideoLayout extends FrameLayout
{
  private View.OnTouchListener touchListener;

  public FullScrnVideoLayout(Context paramContext)
  {
    super(paramContext);
  }

  public FullScrnVideoLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public FullScrnVideoLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Only ACTION_DOWN reaches the listener, and its return value is ignored. The event is always
   * passed on to the normal dispatch, so children still receive the whole gesture.
   */
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    if ((this.touchListener != null) && (paramMotionEvent.getAction() == 0))
      this.touchListener.onTouch(this, paramMotionEvent);
    return super.dispatchTouchEvent(paramMotionEvent);
  }

  public void setTouchListener(View.OnTouchListener paramOnTouchListener)
  {
    this.touchListener = paramOnTouchListener;
  }
}
