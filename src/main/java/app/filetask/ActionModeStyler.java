/*
 * Styles support-library action modes through reflection on their private views. On creation it
 * pads the context bar for the system bar inset in landscape and can move that bar into a padded
 * LinearLayout. On the first prepare after a creation it recolors the bar, swaps the close icon,
 * recolors the title and wraps the menu presenter's callback. onCreateActionMode clears the shared
 * initialized flag and onPrepareActionMode posts the styling through the handler, so the styling
 * runs once per action mode. Subclasses supply the Context and choose whether the inset and the
 * wrapping apply.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.view.menu.BaseMenuPresenter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.FitWindowsFrameLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.SystemBarHelper;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.lang.reflect.Field;

public abstract class ActionModeStyler implements ActionMode.Callback {
  public abstract Context getContext();
  /**
   * Cleared on every creation and set only by the posted runnable, so styling and hooking run once
   * per action mode.
   */
  private boolean initialized = false;
  public boolean shouldWrapInLayout() {
    return false;
  }
  public abstract boolean usesStatusBarInset();

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    return true;
  }

  /**
   * Bound to the looper of the thread that constructs the styler, so posted styling runs after the
   * current prepare call returns.
   */
  private Handler handler = new Handler();

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    initialized = false;
    if (usesStatusBarInset()) {
      // The cast assumes a StandaloneActionMode whenever usesStatusBarInset returns true; it sits
      // outside the try, so a ClassCastException would not be caught.
      StandaloneActionMode actionMode = (StandaloneActionMode) mode;

      Class mode_class = StandaloneActionMode.class;
      try {
        Field f = mode_class.getDeclaredField("mContextView");
        f.setAccessible(true);
        View contextView = (View) f.get(actionMode);

        // getContext must return an Activity here, because SystemBarHelper is built from it. In
        // landscape the right padding takes the inset size only when that size is positive, while
        // portrait resets the right padding to 0 so an earlier landscape padding does not remain.
        if (!DeviceUtils.isPortrait(getContext())) {

          int statusBarHeight = new SystemBarHelper(
                  (Activity) getContext()).getInsetSize();

          if (statusBarHeight > 0) {
            contextView
                    .setPadding(contextView.getPaddingLeft(),
                            contextView.getPaddingTop(),
                            statusBarHeight,
                            contextView.getPaddingBottom());
          }
        } else {
          contextView
                  .setPadding(contextView.getPaddingLeft(), contextView.getPaddingTop(), 0,
                          contextView
                                  .getPaddingBottom());
        }

        // Wrapping happens only when the bar's parent is a FitWindowsFrameLayout. The bar is
        // removed and re-added inside a LinearLayout with a 17dp top padding, and that wrapper is
        // added back to the same parent at full width.
        if (shouldWrapInLayout()) {
          ViewGroup rootView = (ViewGroup) contextView.getParent();

          if (rootView instanceof FitWindowsFrameLayout) {
            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.setPadding(0, DensityUtil.dipToPx(getContext(), 17.0F), 0, 0);

            contextView.getLayoutParams();
            rootView.removeView(contextView);
            wrapper.addView(contextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          }
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    // Returns true even when reflection fails, so the action mode is still shown, only unstyled.
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
  }

  @Override
  public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
    // onPrepareActionMode may be called many times; the posted runnable styles the action mode only once.
    this.handler.post(new Runnable(){
      @Override
      public void run() {
        // Checked inside the runnable because several prepare calls can queue runnables before the
        // first one runs.
        if (!initialized) {
          styleActionMode(mode);
          hookActionModeMenu(mode);
          initialized = true;
        }
      }
    });

    return true;
  }

  /**
   * Forwards menu close and submenu-open events to the presenter's original callback. A null
   * wrapped callback makes close a no-op and submenu open return false, and the self check avoids
   * forwarding to itself.
   */
  public static class MenuCallbackWrapper implements MenuPresenter.Callback {

    private MenuPresenter.Callback wrapped;
    private MenuPresenter menu;

    public MenuCallbackWrapper(MenuPresenter.Callback wrapped, MenuPresenter menu) {
      this.wrapped = wrapped;
      this.menu = menu;
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
      if(this.wrapped != null) {
        this.wrapped.onCloseMenu(menuBuilder, allMenusAreClosing);
      }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
      if(this.wrapped != null && this.wrapped != this){
        return this.wrapped.onOpenSubMenu(subMenu);
      } else{
        return false;
      }
    }
  }

  /**
   * Reads mContextView from the mode's runtime class, then mClose and mTitleView from the context
   * view's own class; a failed lookup is logged and skips every later step.
   */
  private void styleActionMode(ActionMode mode) {
    Class mode_class = mode.getClass();

    try {
      Field f = mode_class.getDeclaredField("mContextView");
      f.setAccessible(true);
      ViewGroup contextView = (ViewGroup) f.get(mode);
      contextView.setBackgroundDrawable(FexApplication.getInstance().getThemeManager().getColorDrawable(R.color.menu_top_background));

      Class contextView_class = contextView.getClass();

      f = contextView_class.getDeclaredField("mClose");
      f.setAccessible(true);
      ImageView mClose = (ImageView) f.get(contextView);
      mClose.setImageDrawable(getContext().getResources().getDrawable(R.drawable.top_bar_back_icon_selector));

      f = contextView_class.getDeclaredField("mTitleView");
      f.setAccessible(true);
      TextView mTile = (TextView) f.get(contextView);
      mTile.setTextColor(ThemeManager.getInstance().getColor(R.color.menu_action_bar_text_color));

    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * A presenter whose callback is already a MenuCallbackWrapper is left alone, so repeated calls
   * never nest wrappers. A null presenter throws NullPointerException, which is caught and logged.
   */
  private void hookMenuPresenter(ActionMenuView actionMenuView) {
    try {
      Field f = ActionMenuView.class.getDeclaredField("mPresenter");
      f.setAccessible(true);
      BaseMenuPresenter mPresenter = (BaseMenuPresenter) f.get(actionMenuView);

      MenuPresenter.Callback cb = mPresenter.getCallback();

      if (!(cb instanceof MenuCallbackWrapper)) {
        mPresenter.setCallback(new MenuCallbackWrapper(cb, mPresenter));
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  private void hookActionModeMenu(ActionMode mode) {
    Class mode_class = mode.getClass();

    try {
      Field f = mode_class.getDeclaredField("mContextView");
      f.setAccessible(true);
      // The cast to ActionBarContextView assumes that type; if the field holds another type, the
      // ClassCastException is not caught.
      ActionBarContextView contextView = (ActionBarContextView) f.get(mode);

      Class contextView_class = ActionBarContextView.class.getSuperclass(); // getSuperclass because mMenuView is defined on the superclass
      f = contextView_class.getDeclaredField("mMenuView");
      f.setAccessible(true);
      ActionMenuView actionMenuView = (ActionMenuView) f.get(contextView);
      hookMenuPresenter(actionMenuView);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

}
