/*
 * Base class for notification content built as RemoteViews, together with the PendingIntents that
 * its buttons and rows open. The constructor stores the context, creates the RemoteViews from the
 * subclass's getLayoutId, and then has the subclass fill them through updateItems. Both overrides
 * run before any subclass constructor body or field initializer, so they can rely only on context
 * and remoteViews.
 */
package app.filetask;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.navigation.NaviPanel;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.FileUtils;

import java.io.File;
import java.util.List;

public abstract class NotificationViewBuilder
{
    protected Context context;
    protected RemoteViews remoteViews;

    public NotificationViewBuilder(Context context, List<StorageUsage> newValue)
    {
        this.context = context;
        initViews();
        updateItems(newValue);
    }

    public abstract int getLayoutId();

    /**
     * Every intent here uses request code 0 with FLAG_UPDATE_CURRENT. PendingIntents whose action,
     * data and component match share one token, so a later call replaces the extras of an earlier
     * one; a different action or different data keeps them apart.
     */
    public PendingIntent getFileLogIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("show_file_log");
        intent.putExtra("action", "show_file_log");
        intent.putExtra("showAd", true);
        intent.putExtra("input", "sd_notification");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public PendingIntent getSelectIntent(Context context, String volumn)
    {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The volume path becomes a file URI, so each storage row gets its own PendingIntent
        // despite the shared request code.
        intent.setData(Uri.fromFile(new File(volumn)));
        boolean isUsb = FileUtils.isStoragePath(volumn);
        boolean isPad = FileUtils.isUsbStoragePath(volumn);
        // The usb action is chosen only when the path passes both FileUtils checks; every other
        // path gets the sd action.
        if(isUsb && isPad){
            intent.setAction("select_notification_usb");
        }else{
            intent.setAction("select_notification_sd");
        }
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    public abstract void updateItems(List<StorageUsage> newValue);

    public PendingIntent getAnalysisIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(SdNotificationManager.analysisAction);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void initViews()
    {
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
    }

    public PendingIntent getSettingsIntent(Context context){
        Intent intent = new Intent();

        // Phone layouts open the phone preference screen and other layouts the tablet settings
        // screen. The category_from extra is what SdNotificationManager.handleIntent checks before
        // it logs a settings click.
        if (NaviPanel.isPhoneLayout(context))
        {
            intent.setClass(context, PopPreferenceActivity.class);
        }
        else
        {
            intent.setClass(context, TabletSettingsActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("category", "preference_display_settings_category");
        intent.putExtra("category_from", "sd_notification");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }



}
