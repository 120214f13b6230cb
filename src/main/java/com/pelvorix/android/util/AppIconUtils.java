/*
 * Turns an installed app's icon into a Bitmap, or returns null when it can't. From Android O on,
 * createIconBitmap handles both plain bitmap icons and adaptive icons. Below O, the icon is cast
 * to BitmapDrawable, and any exception, such as a failed cast or an unknown package, gives null.
 */
package com.pelvorix.android.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

public class AppIconUtils {

    public static Bitmap getAppIconBitmap(PackageManager pm, String packageName){
        Bitmap bitmap;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            bitmap = createIconBitmap(pm, packageName);
        }else {
            try {
                // On older versions a non-bitmap icon throws ClassCastException here, which the
                // catch below turns into null.
                BitmapDrawable drawable = (BitmapDrawable) pm.getApplicationIcon(packageName);
                bitmap = drawable.getBitmap();
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Returns null for an unknown package and for an icon that is neither a BitmapDrawable nor an
     * AdaptiveIconDrawable.
     */
    private static Bitmap createIconBitmap(PackageManager pm, String packageName) {
        Bitmap bitmap = null;
        try {
            Drawable icon = pm.getApplicationIcon(packageName);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }else if(icon instanceof AdaptiveIconDrawable){
                // Merge background and foreground layers of the adaptive icon into one bitmap
                LayerDrawable mergedDrawable = new LayerDrawable(
                    new Drawable[] {
                        ((AdaptiveIconDrawable)icon).getBackground(),
                        ((AdaptiveIconDrawable)icon).getForeground()
                    }
                );
                // The merged drawable's intrinsic size is that of its largest layer. The
                // background is drawn first and the foreground over it, across the full rectangle,
                // with no icon mask applied.
                bitmap = Bitmap.createBitmap(mergedDrawable.getIntrinsicWidth(), mergedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                mergedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                mergedDrawable.draw(canvas);
                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return bitmap;
    }

}
