/*
 * Base activity that decides, once per creation, whether its menu entries go into the system
 * action bar or into a bottom toolbar appended below the content. onCreate sets that mode from the
 * theme and lets subclasses fill the shared menuItems list. onCreateOptionsMenu then does one of
 * two things: it adds the entries as action bar items with ids from 1000 and records their
 * listeners for onOptionsItemSelected, or it builds the bottom bar. In bottom-bar mode the
 * setContentView overloads wrap the content in a vertical container, so they depend on onCreate
 * having set the mode first. Reflection wraps the menu presenter callbacks of toolbars.
 */
package app.filetask;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.BaseMenuPresenter;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ActivityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends ESActivity {
   /**
    * Vertical wrapper created by a setContentView overload in bottom-bar mode; refreshBottomBar
    * appends the bar to it, so it must exist before the options menu is built in that mode.
    */
   private LinearLayout contentContainer;
   /**
    * True when entries go to the system action bar; set only in onCreate from usesSystemToolbar()
    * and read by onCreateOptionsMenu and every setContentView overload. Until onCreate runs it is
    * false, so content set earlier gets wrapped.
    */
   private boolean actionBarMenu;
   /**
    * Created by the first refreshBottomBar call and reused afterwards.
    */
   private ToolbarMenu bottomToolbar;
   /**
    * Maps generated menu item ids (1000 upward) to the click listener of the matching
    * ListMenuItem. Because ids restart at 1000 on each menu build, entries are overwritten rather
    * than cleared.
    */
   private Hashtable<Integer, MenuItem.OnMenuItemClickListener> menuListeners = new Hashtable<>();
   /**
    * Filled by subclasses through addMenuItems during onCreate; the same list feeds both the
    * action bar and the bottom bar.
    */
   private List<ListMenuItem> menuItems = new ArrayList<>();

   /**
    * Reads the Toolbar's private mMenuView field by reflection and hands it to hookActionMenuView.
    * Any failure, including a null menu view, is printed and swallowed, so the activity carries on
    * unhooked.
    */
   protected void hookToolbarMenuView(Toolbar toolbar) {
      try {
         Field field = Toolbar.class.getDeclaredField("mMenuView");
         field.setAccessible(true);
         this.hookActionMenuView((ActionMenuView)field.get(toolbar));
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (NullPointerException e) {
         e.printStackTrace();
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   protected int getHomeIndicatorResId() {
      return R.drawable.ic_home_up;
   }

   // Wraps the menu presenter callback of the given menu view via reflection.
   protected void hookActionMenuView(ActionMenuView menuView) {
      try {
         Field field = ActionMenuView.class.getDeclaredField("mPresenter");
         field.setAccessible(true);
         BaseMenuPresenter presenter = (BaseMenuPresenter)field.get(menuView);
         MenuPresenter.Callback callback = presenter.getCallback();
         // The instanceof check keeps a second hook on the same view from wrapping the wrapper
         // again; the previous callback is kept inside the new wrapper.
         if(!(callback instanceof ActionModeStyler.MenuCallbackWrapper)) {
            presenter.setCallback(new ActionModeStyler.MenuCallbackWrapper(callback, presenter));
         }
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (NullPointerException e) {
         e.printStackTrace();
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Colors the support action bar from the theme and returns it, so onStart can set up the home
    * button on the same instance.
    */
   protected ActionBar setupToolbar() {
      android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
      actionBar.setBackgroundDrawable(new ColorDrawable(this.getThemeManager().getColor(R.color.actionbar_background)));
      return actionBar;
   }

   /**
    * Stores the item's click listener under the id it was added with, so onOptionsItemSelected can
    * dispatch to it.
    */
   protected void registerMenuListener(int itemId, ListMenuItem menuItem) {
      this.menuListeners.put(itemId, menuItem.getClickListener());
   }

   protected boolean shouldApplyBackground() {
      return true;
   }

   /**
    * The default mode decision, read once in onCreate; subclasses can override it to force either
    * mode.
    */
   protected boolean usesSystemToolbar() {
      return this.getThemeManager().useActionBarMenu();
   }

   /**
    * Subclass hook for adding entries; called once from onCreate with the menuItems list. The base
    * version adds nothing.
    */
   protected void addMenuItems(List<ListMenuItem> items) {
   }

   /**
    * Builds the bar only on the first call, adding each current entry and applying its enabled
    * state; later calls only toggle visibility. Entries added to menuItems after that point are
    * not put on the bar.
    */
   private void refreshBottomBar() {
      if(this.bottomToolbar == null) {
         this.bottomToolbar = new ToolbarMenu(this, true);
         // Full width and a fixed height from resources. The content was added with height 0 and
         // weight 1, so the bar keeps its height and the content takes the rest.
         this.contentContainer.addView(this.bottomToolbar.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.bottom_toolbar_height)));
         this.bottomToolbar.getView().setBackgroundColor(this.getThemeManager().getColor(R.color.bottom_toolbar_background));
         Iterator<ListMenuItem> iterator = this.menuItems.iterator();

         while(iterator.hasNext()) {
            ListMenuItem menuItem = iterator.next();
            this.bottomToolbar.addItem(menuItem);
            menuItem.applyEnabled(menuItem.isEnabled());
         }
      }

      // An empty list hides the bar with GONE, so it takes no space.
      if(this.menuItems.size() > 0) {
         this.bottomToolbar.getView().setVisibility(View.VISIBLE);
      } else {
         this.bottomToolbar.getView().setVisibility(View.GONE);
      }
   }

   // Wraps the menu presenter callback of the support action bar's decor toolbar via reflection.
   private void installToolbarMenuCallback() {
      ToolbarWidgetWrapper wrapper;

      // First step: the support ActionBar's private mDecorToolbar field. Any failure returns
      // without attempting the second step; a null action bar surfaces as a NullPointerException
      // and returns silently.
      try {
         ActionBar actionBar = this.getSupportActionBar();
         Field field = actionBar.getClass().getDeclaredField("mDecorToolbar");
         field.setAccessible(true);
         wrapper = (ToolbarWidgetWrapper)field.get(actionBar);
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
         return;
      } catch (IllegalAccessException e) {
         e.printStackTrace();
         return;
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
         return;
      } catch (NullPointerException e) {
         return;
      } catch (Throwable e) {
         e.printStackTrace();
         return;
      }

      // Second step: the wrapper's private mActionMenuPresenter, whose callback is wrapped once in
      // the same way as in hookActionMenuView.
      try {
         Field field = wrapper.getClass().getDeclaredField("mActionMenuPresenter");
         field.setAccessible(true);
         BaseMenuPresenter presenter = (BaseMenuPresenter)field.get(wrapper);
         MenuPresenter.Callback callback = presenter.getCallback();
         if(!(callback instanceof ActionModeStyler.MenuCallbackWrapper)) {
            presenter.setCallback(new ActionModeStyler.MenuCallbackWrapper(callback, presenter));
         }
      } catch (NoSuchFieldException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
      } catch (NullPointerException e) {
         return;
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // When the base class reports it is not initialized, none of this setup runs, and the menu
      // and start overrides fall back to superclass behaviour.
      if(this.isInitialized()) {
         if(this.shouldApplyBackground()) {
            this.getWindow().setBackgroundDrawable(this.getThemeManager().getWindowBackground());
         }

         ActivityUtils.setup(this);
         // The mode must be fixed before addMenuItems and before any later setContentView call,
         // because both menu building and content wrapping read it.
         this.actionBarMenu = this.usesSystemToolbar();
         this.addMenuItems(this.menuItems);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      if(!this.isInitialized()) {
         return super.onCreateOptionsMenu(menu);
      } else {
         if(this.menuItems != null) {
            if(this.actionBarMenu) {
               // Ids start at 1000 and rise by one per entry; for example, three entries get 1000,
               // 1001 and 1002, and the same ids key menuListeners.
               int itemId = 1000;
               Iterator<ListMenuItem> iterator = this.menuItems.iterator();

               while(iterator.hasNext()) {
                  ListMenuItem menuItem = iterator.next();
                  MenuItem item;
                  // Without a title, the item's getRank() value is passed as the title argument
                  // instead.
                  if(menuItem.getTitle() == null) {
                     item = menu.add(0, itemId, 0, menuItem.getRank());
                  } else {
                     item = menu.add(0, itemId, 0, menuItem.getTitle());
                  }

                  Drawable icon = menuItem.getIcon();
                  Drawable drawable = icon;
                  // Items without their own icon get a themed drawable chosen by the item's
                  // category.
                  if(icon == null) {
                     drawable = this.getThemeManager().getDrawable(menuItem.getCategory());
                  }

                  item.setIcon(drawable);
                  item.setEnabled(menuItem.isEnabled());
                  item.setVisible(menuItem.isVisible());
                  MenuItemCompat.setShowAsAction(item, 10);
                  this.registerMenuListener(itemId, menuItem);
                  ++itemId;
               }
            } else {
               this.refreshBottomBar();
            }
         }

         // The presenter callback is hooked only when the menu holds at least one item; an empty
         // menu in bottom-bar mode skips it.
         if(menu.size() > 0) {
            this.installToolbarMenuCallback();
         }

         return super.onCreateOptionsMenu(menu);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The home/up button always closes the activity. Other ids go to a registered listener, and
      // unregistered ids go to the superclass.
      if(item.getItemId() == android.R.id.home) {
         this.finish();
         return true;
      } else {
         MenuItem.OnMenuItemClickListener listener = this.menuListeners.get(item.getItemId());
         if(listener != null) {
            listener.onMenuItemClick(item);
            return true;
         } else {
            return super.onOptionsItemSelected(item);
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      if(this.isInitialized()) {
         // Runs on every start and reapplies the themed background and the up indicator from
         // getHomeIndicatorResId().
         android.support.v7.app.ActionBar actionBar = this.setupToolbar();
         actionBar.setDisplayShowHomeEnabled(true);
         actionBar.setHomeButtonEnabled(true);
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setHomeAsUpIndicator(this.getHomeIndicatorResId());
      }
   }

   @Override
   public void setContentView(int layoutResId) {
      // In bottom-bar mode the layout is inflated without a parent and placed in a vertical
      // container with height 0 and weight 1, so it fills whatever space the bottom bar leaves.
      if(this.actionBarMenu) {
         super.setContentView(layoutResId);
      } else {
         View content = LayoutInflater.from(this).inflate(layoutResId, null);
         this.contentContainer = new LinearLayout(this);
         this.contentContainer.setOrientation(1);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
         this.contentContainer.addView(content, params);
         super.setContentView(this.contentContainer);
      }
   }

   @Override
   public void setContentView(View view) {
      if(this.actionBarMenu) {
         super.setContentView(view);
      } else {
         this.contentContainer = new LinearLayout(this);
         this.contentContainer.setOrientation(1);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
         this.contentContainer.addView(view, params);
         super.setContentView(this.contentContainer);
      }
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      if(this.actionBarMenu) {
         super.setContentView(view, params);
      } else {
         this.contentContainer = new LinearLayout(this);
         this.contentContainer.setOrientation(1);
         // Copies the caller's layout params but forces height 0 and weight 1, replacing any
         // requested height so the content shares the space with the bottom bar.
         LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(params);
         containerParams.height = 0;
         containerParams.weight = 1.0F;
         this.contentContainer.addView(view, containerParams);
         super.setContentView(this.contentContainer);
      }
   }
}
