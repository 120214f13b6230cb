/*
 * Builds and drives a dialog that shows a download's icon, title and message and lets the user
 * start or stop it. The action button switches between startDownload and cancelDownload according
 * to the downloading flag. startDownload hands the Handler to the DownloadInfo, which reports back
 * through messages: what 1 updates the size text, percentage and progress bar, 2 closes the
 * dialog, and 3 resets the UI and shows a failure toast. Closing the dialog with the checkbox
 * ticked notifies the DownloadInfo through onDismissed.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.fs.util.SizeFormatter;
import com.facebook.ads.R;

public class DownloadDialog {

    private Context context;
    private DownloadInfo info;
    private View progressContainer;
    private Handler handler;
    private TextView sizeText;
    private TextView percentText;
    private TextView subtitleView;
    private ProgressBar progressBar;
    /**
     * True between startDownload and cancelDownload; it decides what the action button does and is
     * reset by failure message 3.
     */
    private boolean downloading = false;
    private CheckBox checkBox;
    private Button actionButton;
    private BaseDialog dialog;

    public DownloadDialog(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;

        // The no-argument Handler binds to the Looper of the constructing thread, so the dialog
        // must be built on a thread with a Looper, such as the UI thread, for the view updates in
        // handleMessage to run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        // progress update: arg1 = bytes processed, arg2 = total bytes
                        int processed = message.arg1;
                        int total = message.arg2;
                        // A zero total would make the percentage below divide by zero, so such
                        // updates are dropped and the views keep their old values.
                        if (total == 0) {
                            break;
                        }
                        try {
                            String value = SizeFormatter.formatSize(processed) + "/" + SizeFormatter.formatSize(total);
                            sizeText.setText(value);
                            // Multiplying by 100L widens to long so large byte counts cannot
                            // overflow int before dividing; for example 50 of 200 bytes gives 5000
                            // / 200 = 25%.
                            int percent = (int) (processed * 100L / total);
                            percentText.setText(percent + "%");
                            // The bar uses raw byte counts as max and progress, so no scaling to
                            // 0–100 is needed.
                            progressBar.setMax(total);
                            progressBar.setProgress(processed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        dismiss();
                        break;
                    case 3:
                        // On failure the button label and hidden progress are restored, and
                        // cancelDownload also calls info.onCancel.
                        cancelDownload();
                        ToastHelper.showMessageIdIn(DownloadDialog.this.context, 
                                R.string.download_failed, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        };
        
        initView();
    }

    private void initView() {
        
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View dialogView = inflater.inflate(R.layout.download_dialog, null);
        progressContainer = dialogView.findViewById(R.id.progress_layout);
        // Progress stays hidden until startDownload makes it visible.
        progressContainer.setVisibility(View.GONE);
        subtitleView = (TextView) dialogView.findViewById(R.id.subtitle);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.icon);
        Bitmap iconBitmap = info.getIcon(context);
        // Falls back to the bundled icon when the DownloadInfo supplies no bitmap.
        if (iconBitmap != null) {
            icon.setImageBitmap(iconBitmap);
        } else {
            icon.setImageResource(R.drawable.download_default_icon);
        }
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        titleView.setText(info.getTitle());
        TextView msgView = (TextView) dialogView.findViewById(R.id.message);
        msgView.setText(info.getMessage());
        actionButton = (Button) dialogView.findViewById(R.id.action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadDialog.this.downloading) {
                    cancelDownload();
                } else {
                    startDownload();
                }
            }
        });
        
        sizeText = (TextView) dialogView.findViewById(R.id.size);
        percentText = (TextView) dialogView.findViewById(R.id.percent);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
        checkBox = (CheckBox) dialogView.findViewById(R.id.checkbox);
        
        if (info.isCheckboxHidden()) {
            checkBox.setVisibility(View.GONE);
        }
        
        dialog = new BaseDialog.Builder(context).setTitle(R.string.download_dialog_title)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The checkbox is read only here, when the dialog closes by any route,
                        // including message 2 and the cancel button.
                        if (checkBox.isChecked()) {
                            info.onDismissed(context);
                        }
                    }
                })
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button, labelled cancel, tells the DownloadInfo to cancel
                        // before closing, but unlike cancelDownload it leaves the progress views
                        // and flag alone since the dialog is going away.
                        info.onCancel();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private void startDownload() {
        // The handler is passed so the download can post progress, completion and failure messages
        // back to handleMessage.
        info.download(context, handler);
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        actionButton.setText(R.string.download_stop);
        downloading = true;
    }

    private void cancelDownload() {
        info.onCancel();
        progressContainer.setVisibility(View.GONE);
        actionButton.setText(R.string.notify_download);
        downloading = false;
    }

    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }

}
