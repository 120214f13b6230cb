/*
 * Shows a dialog where the user types a download URL and an optional save name, checks both, then
 * starts a download. The constructor inflates the layout and gives the two text fields the same
 * style. It then wires the buttons according to NetworkPolicy.isPcsEnabled(): when it is true, the
 * confirm button starts a local FileTask and the cancel button starts a CloudTask, which needs a
 * stored or newly requested token; when it is false, a single button hands the URL to
 * DownloaderActivity.startDownload. Each button checks the save name before the URL. isValidUrl
 * shows its own toast when it rejects a URL, so a click that fails a check just returns before
 * dialog.dismiss().
 */
package app.filetask;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.NetworkPolicy;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.pcs.SocialLoginDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.facebook.ads.R;

public class AddUrlDialog extends BaseDialog {
    
    /**
     * Holds the URL; each button reads its trimmed text, validates it and downloads it.
     */
    private EditText urlField;
    /**
     * Optional save name: an empty value skips the name check, while non-empty text must pass
     * FileDialogs.isValidFileName before any download starts.
     */
    private EditText titleField;
    
    public AddUrlDialog(Activity activity) {
        // Delegates with no URL to prefill.
        this(activity, null);
    }
    
    public AddUrlDialog(final Activity activity, String url) {
        super(activity);
        this.setTitle(R.string.operation_ftp_download);
        View contentView = InflaterProvider.from(activity).inflate(R.layout.network_url_input_dialog, null);
        this.setContentView(contentView);
        // Both fields get 6 dp of horizontal padding, converted to pixels, and no vertical
        // padding.
        int paddingLeft = DensityUtil.dipToPx(activity, 6);
        int paddingRight = paddingLeft;
        int paddingTop = 0;
        int paddingBoottom = 0;
        
        urlField = (EditText)contentView.findViewById(R.id.edit);
        // A URL given by the caller is prefilled, and the user can still edit it before a button
        // reads it.
        if (StringUtils.isNotEmpty(url)) {
            urlField.setText(url);
        }
        urlField.setTextColor(ThemeManager.getInstance().getColor(R.color.text_third_color));
        urlField.setBackgroundResource(R.drawable.edit_box_shape);
        urlField.setPadding(paddingLeft, paddingTop, paddingRight, paddingBoottom);
        
        titleField = (EditText)contentView.findViewById(R.id.edit_title);
        titleField.setTextColor(ThemeManager.getInstance().getColor(R.color.text_third_color));
        titleField.setBackgroundResource(R.drawable.edit_box_shape);
        titleField.setPadding(paddingLeft, paddingTop, paddingRight, paddingBoottom);
        if (NetworkPolicy.isPcsEnabled()) {
            this.setConfirmButton(activity.getText(R.string.pcs_download_button_normal),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = urlField.getText().toString().trim();
                            // An empty save name is allowed, so only a non-empty invalid name
                            // stops the click, with a toast.
                            if (StringUtils.isNotEmpty(titleField.getText()) && !FileDialogs.isValidFileName(titleField.getText().toString())) {
                                ToastHelper.showToast(activity, activity.getString(R.string.invaild_save_name), Toast.LENGTH_SHORT);
                                return;
                            }
                            // When this is false, isValidUrl has already shown the error toast, so
                            // the click ends here.
                            if (isValidUrl(url)) {
                                dialog.dismiss();
                                // The file is saved under the configured download path. The task
                                // description is the operation label, a space, and the file name
                                // taken from the URL.
                                String path = AppSettings.getInstance().getDownloadPath();
                                String title = activity.getString(R.string.operation_ftp_download);
                                Task task = new FileTask(FileObjectFactory.getInstance(activity), url, path);
                                String fileName = titleField.getText().toString();
                                // The "title" field is only put on the task when a name was typed.
                                if (StringUtils.isNotEmpty(fileName)) {
                                    task.putField("title", fileName);
                                }
                                task.setDescription(title.concat(" ").concat(
                                        PathUtils.getFileName(url)));
                                // Reports the finished task's result status under the "local"
                                // category.
                                task.addCompletionListener(new CompletionListener() {
                                    
                                    @Override
                                    public void onFinished(Task task, boolean success) {
                                        Analytics.report("local", "", task.getResult().status);
                                    }});
                                // The completion listener is added before restart(), so it is
                                // already in place when the task runs.
                                task.restart();
                            }
                        }
                    });
            // Cloud download: validates the same way as the confirm button, then needs a PCS
            // access token.
            setCancelButton(activity.getText(R.string.pcs_download_button), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isNotEmpty(titleField.getText()) && !FileDialogs.isValidFileName(titleField.getText().toString())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.invaild_save_name), Toast.LENGTH_SHORT);
                        return;
                    }
                    
                    String url = urlField.getText().toString().trim();
                    if (isValidUrl(url)) {
                        dialog.dismiss();
                        // A stored token is used directly. An empty one triggers a token request
                        // and this click ends there; the task is created later, in the callback.
                        String accessToken = AppSettings.getInstance().getPcsToken();
                        if (StringUtils.isEmpty(accessToken)) {
                            SocialLoginDialog.ResultCallback callback = new SocialLoginDialog.ResultCallback() {
                                @Override
                                public void onResult(boolean success, String message, String token) {
                                    if (success) {
                                        // A successful login that returns no token still starts
                                        // nothing, so this callback never builds a CloudTask with
                                        // an empty token.
                                        if (!StringUtils.isNotEmpty(token)) { return; }
                                        
                                        // titleField is read when the callback runs, which is
                                        // after the dialog was dismissed, so the task gets
                                        // whatever text the field holds at that moment.
                                        CloudTask task = new CloudTask(FileObjectFactory.getInstance(activity),
                                                token, url, titleField.getText().toString());
                                        task.restart();
                                    }
                                }};
                            DownloaderActivity.requestPcsToken(activity, callback, null);
                            return;
                        }
                        CloudTask task = new CloudTask(FileObjectFactory.getInstance(activity),
                                accessToken, url, titleField.getText().toString());
                        // Cloud results are reported under the "pcs" category, in the same way as
                        // the local branch.
                        task.addCompletionListener(new CompletionListener() {
                            @Override
                            public void onFinished(Task task, boolean success) {
                                Analytics.report("pcs", "", task.getResult().status);
                            }
                        });
                        task.restart();
                    }
                }});
        } else {
            // Without PCS there is only one button. The download is left to DownloaderActivity,
            // which gets the raw title text, possibly empty, and null as its third argument.
            setSingleButton(activity.getText(R.string.pcs_download_button_normal), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isNotEmpty(titleField.getText()) && !FileDialogs.isValidFileName(titleField.getText().toString())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.invaild_save_name), Toast.LENGTH_SHORT);
                        return;
                    }
                    
                    String url = urlField.getText().toString().trim();
                    if (isValidUrl(url)) {
                        dialog.dismiss();
                        DownloaderActivity.startDownload(activity, url, null, titleField.getText().toString());
                    }
                }});
        }
        
        requestInputMethod();
    }

    private boolean isValidUrl(String url) {
        boolean valid = false;
        if (StringUtils.isNotEmpty(url)) {
            String urlLower = url.toLowerCase();
            if (urlLower.startsWith("ftp://")
                    || urlLower.startsWith("ftps://")
                    || urlLower.startsWith("sftp://")
                    || urlLower.startsWith("http://")
                    || urlLower.startsWith("https://")
                    ) {
                valid = true;
            }
        }

        if (!valid) {
            ToastHelper.showMessageIdIn(getContext(), R.string.url_tip_invalid_address, Toast.LENGTH_SHORT);
        }
        
        return valid;
    }
}
