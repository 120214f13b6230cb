// Stand-in for the swipe panel SDK's entry point (com.dianxinos.lazyswipe, served by no registry):
// starts the SDK in the host app, holds its context and favorite app, and opens and closes the
// panel through the UI controller.
package com.dianxinos.lazyswipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.dianxinos.lazyswipe.ui.SwipeUiController;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.filetask.AdRegistry;
import app.filetask.AppSettings;
import app.filetask.FavoriteAppInfo;

public class SwipeApp {
    /**
     * A dialog over the panel; it is told when the panel goes, so it can close too.
     */
    public interface ManagedDialog {
        void dismissIfUnfocused(boolean hasFocus);
    }

    private static SwipeApp instance;

    private final Context context;
    private final FavoriteAppInfo favoriteApp;
    private final List<ManagedDialog> dialogs = new ArrayList<ManagedDialog>();
    private boolean active = true;
    private ImageLoader imageLoader;

    private SwipeApp(Context context) {
        this.context = context;
        // The host app itself is the favorite app of its panel
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        this.favoriteApp = new FavoriteAppInfo(context.getPackageName(),
                launch == null ? null : launch.getComponent().getClassName(),
                String.valueOf(info.loadLabel(pm)), info.loadIcon(pm));
    }

    /**
     * Starts the SDK for the host app; the panel's triggers show when the swipe setting is on.
     */
    public static synchronized void init(Context context) {
        instance = new SwipeApp(context.getApplicationContext());
        AdRegistry.setContext(instance.context);
        SwipeUiController.getInstance(instance.context).reload();
    }

    public static SwipeApp getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public FavoriteAppInfo getFavoriteApp() {
        return favoriteApp;
    }

    /**
     * Turns the user's swipe switch on or off; the triggers follow at once.
     */
    public void setSwipeEnabled(boolean enabled) {
        AppSettings.getInstance().setSwipeEnabled(enabled);
        SwipeUiController.getInstance(context).reload();
    }

    /**
     * An inactive SDK shows no triggers and closes its panel.
     */
    public void setSwipeActive(boolean active) {
        this.active = active;
        if (!active) {
            dismiss(false);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void show() {
        SwipeUiController.getInstance(context).showPanel();
    }

    /**
     * Opens the settings screen in place of the panel.
     */
    public void showSettings() {
        context.startActivity(new Intent(context, SwipeSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        dismiss(false);
    }

    /**
     * Closes the panel and the dialogs over it.
     */
    public void dismiss(boolean animate) {
        for (ManagedDialog dialog : new ArrayList<ManagedDialog>(dialogs)) {
            dialog.dismissIfUnfocused(false);
        }
        SwipeUiController.getInstance(context).hidePanel();
    }

    /**
     * Reloads the items of the open panel.
     */
    public void refresh() {
        SwipeUiController.getInstance(context).refreshPanel();
    }

    public boolean isGiftBoxShowing() {
        return SwipeUiController.getInstance(context).isGiftBoxShowing();
    }

    public void showGiftBox(View view) {
        SwipeUiController.getInstance(context).showGiftBox(view);
    }

    public void registerDialog(ManagedDialog dialog) {
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void unregisterDialog(ManagedDialog dialog) {
        dialogs.remove(dialog);
    }

    /**
     * A permission screen is about to show: the panel steps aside for it.
     */
    public void setWaitingForPermission(boolean waiting) {
        if (waiting) {
            dismiss(false);
        }
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Fetches images the panel will show later into the disk cache of the image library.
     */
    public class ImageLoader {
        private final com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        ImageLoader() {
            if (!loader.isInited()) {
                loader.init(ImageLoaderConfiguration.createDefault(context));
            }
        }

        public void preload(String url) {
            loader.loadImage(url, null);
        }
    }
}
