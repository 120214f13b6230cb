package com.pelvorix.android.widget;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * Empty bodies for all three callbacks, so subclasses override only the ones they need.
 */
public class NoOpAnimationListener
  implements Animation.AnimationListener
{
  public void onAnimationEnd(Animation paramAnimation)
  {
  }

  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  public void onAnimationStart(Animation paramAnimation)
  {
  }
}
