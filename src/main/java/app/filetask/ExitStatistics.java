/*
 * Reports user actions and page exits as rate-scene events, and may then show a rate prompt for
 * the same scene name. sendEvent triggers the scene built by RateSceneManager. handleEncryptEvent
 * builds the scene again and shows the dialog only when that scene reports it is due. Most report
 * methods do both steps in that order. reportSender only triggers the scene, and reportSenderExit
 * only checks the prompt.
 */
package app.filetask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.StringUtils;

import java.util.List;

public class ExitStatistics {
    public static void reportSender() {
        sendEvent("sender");
    }

    public static void handleEvent(Context context, String exit_music) {
    }

    /**
     * The prompt is shown on the activity at index 0 of the stack, not on the passed context. It
     * runs only when more than one activity is open, after a 500 ms delay on the main handler.
     */
    public static void onExitMusic(final Context context) {
        sendEvent("exit_music");
        List activities = com.pelvorix.android.pop.esclasses.ActivityStack.getActivities();
        if (activities != null && activities.size() > 1) {
            final Activity activity = (Activity) activities.get(0);
            StringUtils.getMainHandler().postDelayed(new Runnable() {
                public void run() {
                    ExitStatistics.handleEncryptEvent(activity, "exit_music");
                }
            }, 500);
        }
    }

    /**
     * Each call creates a fresh scene object for the name and triggers it at once, so the events
     * are counted per scene name.
     */
    public static void sendEvent(String event) {
        RateSceneManager.createScene(event).trigger();
    }

    public static void reportEncrypt(final Context context) {
        sendEvent("encrypt");
        handleEncryptEvent(context, "encrypt");
    }

    /**
     * Shows the rate prompt, once, when the scene has counted up to its threshold; its Rate opens
     * the app's page in the market.
     */
    public static void handleEncryptEvent(final Context context, String encrypt) {
        final RateScene scene = RateSceneManager.createScene(encrypt);
        if (!scene.isDue()) {
            return;
        }
        // The shown flag is stored before the dialog appears, so it is set whichever button the
        // user picks, or if the dialog is closed without a choice.
        AppState.getInstance().putBoolean(scene.shownKey(), true);
        new BaseDialog.Builder(context).setTitle(R.string.rate_prompt_title).setMessage(R.string.rate_prompt_message)
                .setPositiveButton(R.string.rate_prompt_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The click is recorded before the market is opened, so it stays recorded
                        // even if no app can handle the link.
                        AppState.getInstance().putBoolean(scene.clickedKey(), true);
                        dialog.dismiss();
                        try {
                            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
                            // Activity. If no app handles market: links, the exception is
                            // swallowed and the tap only closes the dialog.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                }).setNegativeButton(R.string.rate_prompt_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void reportCompress(final Context context) {
        sendEvent("compress");
        handleEncryptEvent(context, "compress");
    }

    public static void reportDeleteFile(final Context context, String path) {
        sendEvent("delete_file");
        handleEncryptEvent(context, "delete_file");
    }

    /**
     * Pairs with reportSender: the trigger is sent there and only the prompt check is done here.
     */
    public static void reportSenderExit(Context context) {
        handleEncryptEvent(context, "sender");
    }

    public static void reportLoggerExit(Context context) {
        sendEvent("exit_logger");
        handleEncryptEvent(context, "exit_logger");
    }

    public static void reportNetdiskExit(Context context) {
        sendEvent("exit_netdisk");
        handleEncryptEvent(context, "exit_netdisk");
    }

    public static void reportCompressExit(Context context) {
        sendEvent("exit_compress");
        handleEncryptEvent(context, "exit_compress");
    }

    public static void reportMyNetworkExit(Context context) {
        sendEvent("exit_mynetwork");
        handleEncryptEvent(context, "exit_mynetwork");
    }

    public static void reportDownloadExit(Context context) {
        sendEvent("exit_download");
        handleEncryptEvent(context, "exit_download");
    }

    public static void reportMusicWindowExit(Context context) {
        sendEvent("exit_music_window");
        handleEncryptEvent(context, "exit_music_window");
    }
}
