/*
 * Info item that reports the SD card usage percentage straight from AdHelper.getSdCardPercent on
 * each call; it is marked unavailable, refresh does nothing, and it sends no change notifications.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lemon.sweetcandy.R;

public class SdCardInfoItem extends InfoItem {

    public SdCardInfoItem(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getKey() {
        return InfoItemManager.KEY_SDCARD;
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getPercent() {
        return AdHelper.getSdCardPercent();
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.info_area_sd_card_title);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
