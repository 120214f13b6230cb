package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

/**
 * The current theme: the app's own resources, or those of an installed theme package that holds
 * resources of the same names. Colours and drawables are looked up in the theme package first and
 * fall back to the app's.
 */
public class ThemeManager {
   private static ThemeManager instance;
   private final Context appContext;
   private String currentPackage;
   private Resources themeResources;
   private List<ThemeInfo> themes;

   private ThemeManager(Context context) {
      this.appContext = context;
      this.load(AppState.getInstance().getString("current_theme", context.getPackageName()));
   }

   public static synchronized ThemeManager getInstance() {
      if(instance == null) {
         instance = new ThemeManager(FexApplication.getInstance());
      }
      return instance;
   }

   public static boolean isCurrentTheme(Context context, String packageName) {
      return packageName != null && packageName.equals(getInstance().currentPackage);
   }

   private void load(String packageName) {
      this.currentPackage = packageName;
      this.themeResources = null;
      if(!packageName.equals(this.appContext.getPackageName())) {
         try {
            this.themeResources = this.appContext.createPackageContext(packageName, 0).getResources();
         } catch (PackageManager.NameNotFoundException e) {
            // The theme was uninstalled: the app's own resources stand in.
            this.currentPackage = this.appContext.getPackageName();
         }
      }
   }

   public Context getAppContext() {
      return this.appContext;
   }

   public String getCurrentPackage() {
      return this.currentPackage;
   }

   public boolean isInstalled(String packageName) {
      try {
         this.appContext.getPackageManager().getPackageInfo(packageName, 0);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   public void setCurrentTheme(String packageName) {
      AppState.getInstance().putString("current_theme", packageName);
      this.load(packageName);
   }

   public boolean isDefaultTheme() {
      return this.themeResources == null;
   }

   public boolean isCustomTheme() {
      return !this.isDefaultTheme();
   }

   public boolean isDarkTheme() {
      return this.currentPackage.endsWith(".dark");
   }

   // The id of the same-named resource in the theme package, 0 when it has none.
   private int themedId(int id) {
      if(this.themeResources == null) {
         return 0;
      }
      Resources res = this.appContext.getResources();
      return this.themeResources.getIdentifier(res.getResourceEntryName(id), res.getResourceTypeName(id), this.currentPackage);
   }

   public int getColor(int id) {
      int themed = this.themedId(id);
      return themed != 0 ? this.themeResources.getColor(themed) : this.appContext.getResources().getColor(id);
   }

   public Drawable getDrawable(int id) {
      int themed = this.themedId(id);
      return themed != 0 ? this.themeResources.getDrawable(themed) : this.appContext.getResources().getDrawable(id);
   }

   // A drawable (or a colour as a plain drawable) from the resources of the given context.
   public Drawable getDrawable(Context context, int id) {
      return context.getResources().getDrawable(id, context.getTheme());
   }

   public Drawable getDrawableByName(String name) {
      int id = this.themeResources == null ? 0 : this.themeResources.getIdentifier(name, "drawable", this.currentPackage);
      if(id != 0) {
         return this.themeResources.getDrawable(id);
      }
      id = this.appContext.getResources().getIdentifier(name, "drawable", this.appContext.getPackageName());
      if(id == 0) {
         throw new Resources.NotFoundException(name);
      }
      return this.appContext.getResources().getDrawable(id);
   }

   public ColorDrawable getColorDrawable(int colorId) {
      return new ColorDrawable(this.getColor(colorId));
   }

   public Drawable getTintedDrawable(int drawableId, int colorId) {
      Drawable drawable = this.getDrawable(drawableId).mutate();
      drawable.setColorFilter(this.getColor(colorId), PorterDuff.Mode.SRC_IN);
      return drawable;
   }

   // The drawable tinted with the theme's toolbar icon colour.
   public Drawable getTintedDrawable(Context context, int id) {
      Drawable drawable = this.getDrawable(context, id).mutate();
      drawable.setColorFilter(this.getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_IN);
      return drawable;
   }

   // normal drawn at rest, pressed while pressed or selected.
   public Drawable createSelector(Drawable normal, Drawable pressed) {
      StateListDrawable selector = new StateListDrawable();
      selector.addState(new int[] {android.R.attr.state_pressed}, pressed);
      selector.addState(new int[] {android.R.attr.state_selected}, pressed);
      selector.addState(new int[0], normal);
      return selector;
   }

   public Drawable getWindowBackground() {
      return this.getColorDrawable(R.color.window_background);
   }

   public Drawable getBackgroundDrawable(int id) {
      return this.getDrawable(id);
   }

   public Drawable getArrowDrawable() {
      return this.getDrawable(R.drawable.icon_home_arrow);
   }

   public int getTextColor() {
      return this.getColor(R.color.text_primary_color);
   }

   // Menus go into the action bar; themes without one use the bottom toolbar instead.
   public boolean useActionBarMenu() {
      return true;
   }

   public boolean isCompact() {
      return AppConfig.compactMode;
   }

   public boolean isMenuIconHidden() {
      return false;
   }

   // Themes with a translucent action bar keep content below its height.
   public boolean needsTopOffset() {
      return false;
   }

   // The guide's second hint points at the bottom toolbar, which action-bar themes do not have.
   public boolean shouldSkipSecondHint() {
      return this.useActionBarMenu();
   }

   // The themes the theme screen lists, the app's own first.
   public List<ThemeInfo> getThemes() {
      return this.themes;
   }

   public void setThemes(List<ThemeInfo> themes) {
      this.themes = themes;
   }

   public int getCurrentThemeIndex() {
      for(int i = 0; this.themes != null && i < this.themes.size(); i++) {
         if(this.themes.get(i).packageName.equals(this.currentPackage)) {
            return i;
         }
      }
      return 0;
   }

   public String getIconName(int iconId) {
      return this.appContext.getResources().getResourceEntryName(iconId);
   }

   // The folder icon chosen for the current theme, or the plain folder.
   public int getFolderIconId() {
      String name = AppState.getInstance().getString("folder_icon_" + this.currentPackage, null);
      int id = name == null ? 0 : this.appContext.getResources().getIdentifier(name, "drawable", this.appContext.getPackageName());
      return id != 0 ? id : R.drawable.device_page_folder;
   }

   // The current theme's folder icon.
   public boolean setFolderIcon(int iconId) {
      AppState.getInstance().putString("folder_icon_" + this.currentPackage, this.getIconName(iconId));
      return true;
   }
}
