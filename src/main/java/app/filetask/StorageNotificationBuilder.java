/*
 * Fills the storage notification's RemoteViews from the one or two StorageUsage entries that
 * SdNotificationManager builds. The header buttons, their texts and their click intents are always
 * set. The first entry fills row 0, and the layout then switches between two forms. In the
 * single-row form, row 1 is hidden and a separate progress bar for row 0 is shown; the two-row
 * form shows row 1 instead. The badge is set afterwards through setBadgeCount.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.pelvorix.android.pop.R;

import java.util.List;

public class StorageNotificationBuilder
        extends NotificationViewBuilder
{
    public StorageNotificationBuilder(Context context, List<StorageUsage> newValue)
    {
        super(context, newValue);
    }

    private String getString(int id)
    {
        return context.getResources().getString(id);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.notification_smart_empty;
    }

    /**
     * A count of 0 hides the badge, and counts above 999 read "999+": 1500 shows "999+" and 42
     * shows "42".
     */
    public void setBadgeCount(int count)
    {
        if(count == 0){
            remoteViews.setViewVisibility(R.id.notification_badge, View.GONE);
            return;
        }
        remoteViews.setViewVisibility(R.id.notification_badge, View.VISIBLE);
        remoteViews.setTextViewText(R.id.notification_badge, count > 999 ? "999+" : String.valueOf(count));
    }


    @Override
    public void updateItems(List<StorageUsage> newValue)
    {
        // Runs from the base constructor, where context is already assigned; the header intents
        // and texts are set even when the list is null or empty.
        remoteViews.setOnClickPendingIntent(R.id.notification_analysis, getAnalysisIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notification_badge_container, getFileLogIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notification_header_setting, getSettingsIntent(context));

        remoteViews.setTextViewText(R.id.notification_analysis_text, getString(R.string.sd_notification_analysis));
        remoteViews.setTextViewText(R.id.notification_badge_tag, getString(R.string.main_log));

        if (newValue == null || newValue.isEmpty())
        {
            return;
        }

        StorageUsage item0 = newValue.get(0);
        remoteViews.setTextViewText(R.id.notification_item_text_0, item0.label);
        remoteViews.setTextViewText(R.id.notification_item_size_0, item0.usedSizeText + "/" + item0.totalSizeText);


        // Maximum and progress are the 1024-byte units computed in addItem, which fit the int the
        // progress bar takes.
        remoteViews.setProgressBar(R.id.notification_item_progress_0, item0.maxProgress, item0.progress, false);
        remoteViews.setOnClickPendingIntent(R.id.notification_item_0, getSelectIntent(context,item0.path));

        // A failure to decode the row icon is logged and skipped, leaving the icon view as the
        // layout defines it.
        try{
            Bitmap bitmap = DensityUtil.decodeBitmap(R.drawable.pad_item);
            remoteViews.setImageViewBitmap(R.id.notification_item_icon_0, bitmap);
        }catch (Exception e ){
            e.printStackTrace();
        }

        if (newValue.size() == 1)
        {
            remoteViews.setViewVisibility(R.id.notification_item_1, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_item_progress_1, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_progress_0, View.VISIBLE);
            remoteViews.setProgressBar(R.id.notification_progress_0, item0.maxProgress, item0.progress, false);
            return;
        }

        // Only entries 0 and 1 are ever read.
        StorageUsage item1 = newValue.get(1);

        remoteViews.setTextViewText(R.id.notification_item_text_1, item1.label);
        remoteViews.setTextViewText(R.id.notification_item_size_1, item1.usedSizeText + "/" + item1.totalSizeText);
        remoteViews.setProgressBar(R.id.notification_item_progress_1, item1.maxProgress, item1.progress, false);
        remoteViews.setViewVisibility(R.id.notification_item_1, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.notification_item_progress_1, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.notification_progress_0, View.GONE);
        remoteViews.setOnClickPendingIntent(R.id.notification_item_1, getSelectIntent(context,item1.path));

    }
}
