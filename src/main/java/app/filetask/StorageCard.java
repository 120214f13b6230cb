/*
 * Home card showing one storage path's label, its used and total sizes, and a usage bar. The path,
 * label, click listener and enabled state are stored first and applied when attach calls bindView;
 * bindView compares the path, so setPath must come before attach. setUsage and updateProgress
 * store the sizes and touch views only once those views exist, so sizes set earlier appear when
 * bindView runs.
 */
package app.filetask;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.HomeSdcardProgressView;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.util.SizeFormatter;

public class StorageCard extends HomeCard {
    private View.OnClickListener clickListener;

    private boolean enabled = true;
    private boolean dirty = false;
    private String label;
    private TextView titleView;
    private TextView usedView;
    private TextView totalView;
    private HomeSdcardProgressView progressView;
    private TextView infoGroup;
    private String path;
    private long used;
    private long total;


    private int mode = 0;

    public StorageCard(FileExplorerActivity activity) {
        super(activity);
    }

    public String getPath() {
        return this.path;
    }

    public void setProgressColor( int color) {
        if (this.progressView != null) {
            this.progressView.setProgressColor(color);
        }
    }

    /**
     * Shows the size texts when the path is not an available path or total is positive, and shows
     * "0" for both on negative sizes. An available path with total 0 blanks the texts and makes
     * the group INVISIBLE, so it keeps its layout space.
     */
    public void setUsage(long used, long total) {
        this.used = used;
        this.total = total;
        if (this.usedView != null && this.totalView != null) {
            if (!FileUtils.isAvailablePath(this.path) || total > 0L) {
                this.infoGroup.setVisibility(View.VISIBLE);
                if (used >= 0L && total >= 0L) {
                    if (total > 2147483647L) {
                        this.usedView.setText(SizeFormatter.formatSize(used));
                        this.totalView.setText(SizeFormatter.formatSize(total));
                    } else {
                        this.usedView.setText(SizeFormatter.formatSize(used));
                        this.totalView.setText(SizeFormatter.formatSize(total));
                    }
                } else {
                    this.usedView.setText("0");
                    this.totalView.setText("0");
                }
            } else {
                this.usedView.setText("");
                this.totalView.setText("");
                this.infoGroup.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Also stored for bindView, so the state carries over to a later attach.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.view != null) {
            this.view.setEnabled(enabled);
        }

    }

    /**
     * Unlike setUsage, updates only the bar; the size texts stay as they were.
     */
    public void updateProgress(long used, long total) {
        this.used = used;
        this.total = total;
        if (this.progressView != null) {
            this.progressView.setProgress(used, total);
        }

    }

    /**
     * Unlike setLabel, which only stores the text for bindView, this also updates a title that is
     * already bound.
     */
    public void setLabelText(String label) {
        this.label = label;
        if (this.titleView != null) {
            this.titleView.setText(label);
        }

    }

    protected void bindView(View view) {
        this.titleView = (TextView) view.findViewById(R.id.storage_title);
        this.titleView.setTextColor(ThemeManager.getInstance().getColor(R.color.home_title_color));
        this.progressView = (HomeSdcardProgressView) view.findViewById(R.id.home_storage_progress_bar);
        String defaultPath = StorageConfig.getDefaultPath();
        // Only the default storage path uses the changed color, and only while the action-bar red
        // dot is raised; every other path gets the normal color.
        if (this.path.equals(defaultPath)) {
            int color = R.color.usage_progress_bar_color;
            if (ActionBarRedDot.isShown()) {
                color = R.color.usage_progress_bar_changed_color;
            }
            this.progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(color));
        } else {
            this.progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(R.color.usage_progress_bar_color));
        }

        // A removable path that is not emulated gets the bottom-card background; all other paths
        // get the plain card background.
        if (FileUtils.isRemovablePath(this.path) && !FileUtils.isEmulatedPath(this.path)) {
            view.setBackgroundDrawable( ThemeManager.getInstance().getDrawable(R.drawable.home_card_card_bg_bottom));
        } else {
            view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.home_card_card_bg));
        }

        view.setFocusable(true);
        this.usedView = (TextView) view.findViewById(R.id.storage_used);
        this.usedView.setTextColor(ThemeManager.getInstance().getColor(R.color.home_info_text_color));
        this.totalView = (TextView) view.findViewById(R.id.storage_total);
        this.totalView.setTextColor(ThemeManager.getInstance().getColor(R.color.home_info_text_color));
        this.infoGroup = (TextView) view.findViewById(R.id.storage_info_group);
        this.infoGroup.setTextColor(ThemeManager.getInstance().getColor(R.color.home_info_text_color));

        this.titleView.setText(label);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_home_arrow);
        // Puts the arrow drawable at the end of the title, at its own intrinsic size.
        this.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Sizes stored before binding are shown now; negative values show "0" for both.
        if (this.used >= 0L && this.total >= 0L) {
            if (this.total > 2147483647L) {
                this.usedView.setText(SizeFormatter.formatSize(this.used));
                this.totalView.setText(SizeFormatter.formatSize(this.total));
            } else {
                this.usedView.setText(SizeFormatter.formatSize(this.used));
                this.totalView.setText(SizeFormatter.formatSize(this.total));
            }
        } else {
            this.usedView.setText("0");
            this.totalView.setText("0");
        }

        // On negative sizes the bar is drawn as 0 of 100 instead of receiving them.
        if (this.used >= 0L && this.total >= 0L) {
            this.progressView.setProgress(this.used, this.total);
        } else {
            this.progressView.setProgress(0L, 100L);
        }

        // The listener and enabled state set before attach take effect here; a null listener
        // leaves the view with none.
        view.setOnClickListener(clickListener);
        view.setEnabled(enabled);
    }

    public void setPath(String path) {
        this.path = path;
    }
}
