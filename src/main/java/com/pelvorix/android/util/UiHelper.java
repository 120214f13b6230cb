/*
 * Applies theme tints to drawables and menu icons, and shows a storage path's usage percentage in
 * a text view with a matching icon. Tinting takes its colors from ThemeManager. showUsage reads
 * values from UsbStorageStats for USB paths and from SizeFormatter otherwise, and turns the text
 * red at 70 percent or above.
 */
package com.pelvorix.android.util;

import android.support.v4.graphics.drawable.DrawableCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.impl.usb.UsbStorageStats;
import com.pelvorix.fs.util.SizeFormatter;


import java.text.DecimalFormat;

public class UiHelper {
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorId) {
        Drawable newDrawable;
        try {
            // Copies the drawable through its constant state and mutates the copy, so the tint
            // does not spread to other drawables sharing that state.
            Drawable tempDrawable = drawable.getConstantState().newDrawable().mutate();
            newDrawable = DrawableCompat.wrap(tempDrawable);
            DrawableCompat.setTint(newDrawable, ThemeManager.getInstance().getColor(colorId));
        } catch (Exception e) {
            // Any failure, such as a drawable with no constant state, returns the original
            // drawable untinted.
            newDrawable = drawable;
        }
        return newDrawable;
    }


    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static void setMenuIcon(Activity activity, MenuItem item, int resourceId) {

        Drawable drawable = null;
        // A resource id of -1 yields a transparent placeholder, which is sized and set without
        // tinting so that the slot keeps its space.
        if (resourceId != -1) {
            drawable = activity.getResources().getDrawable(resourceId);
        }
        if (drawable == null) {
            drawable = new ColorDrawable(Color.TRANSPARENT);
            int length = activity.getResources().getDimensionPixelSize(
                    R.dimen.action_bar_content_frame_margin);
            drawable.setBounds(0, 0, length, length);
            item.setIcon(drawable);
            return;
        }
        int length = activity.getResources().getDimensionPixelSize(R.dimen.bread_crumb_height_padding);
        drawable.setBounds(0, 0, length, length);
        drawable = tintDrawable(activity, drawable, R.color.toolbar_icon_color);
        item.setIcon(drawable);
    }


    public static void showUsage(Activity activity, TextView textView, ImageView imageView, String path) {
        DecimalFormat format = new DecimalFormat("#.##");

        long total = 0;
        long available = 0;

        if (PathUtils.isUsbPath(path)) {
            long[] result = UsbStorageStats.getStorageInfo(path);
            total += result[0];
            // USB values are used as returned, while the other branch multiplies block counts by
            // result[2].
            available += result[0] - result[1];
        } else {
            long[] result = SizeFormatter.getBlockInfo(path);
            available += (result[0] - result[1]) * result[2];
            total += result[0] * result[2];
        }


        // With result[0] = 1000 and result[1] = 250 this gives 750 / 1000 * 100 = 75, which rounds
        // to 75 and turns the text red.
        float proportion = (float) available * 1 / total * 100;

        StringBuffer usage = new StringBuffer();
        int mprogres = Math.round(proportion);
        // Values in (0, 0.01] show as 0.01, values above 10 show as a rounded integer, and the
        // rest show with up to two decimals, so 3.456 becomes 3.46.
        if (proportion > 0 && proportion <= 0.01f) {
            usage.append(0.01f);
        } else {
            usage.append(proportion > 10 ? mprogres : format.format(proportion));
        }
        // 使用大于70%变红
        if (mprogres >= 70) {
            textView.setTextColor(activity.getResources().getColor(R.color.red_color));
            imageView.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(R.drawable.storage_used_icon,
                    R.color.red_color));
        } else {
            textView.setTextColor(ThemeManager.getInstance().getColor(
                    R.color.light_text_color));
            imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(
                    R.drawable.storage_used_icon));
        }
        textView.setText(usage + "%");

    }
}
