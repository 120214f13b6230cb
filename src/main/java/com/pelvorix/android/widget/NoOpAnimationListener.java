/*
 * Implements each animation callback as empty, so subclasses override only the ones they need.
 */
package com.pelvorix.android.widget;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class NoOpAnimationListener
  implements Animation.AnimationListener
{
  public void onAnimationEnd(Animation animation)
  {
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
  }
}
