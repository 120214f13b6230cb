/*
 * Home card that offers a storage analysis and records clicks on its action button.
 * HomeCard.attach calls bindView, which finds the three text views and installs the click handler.
 * refresh, setTitle and setSubtitle change text only once those views exist, so calls made before
 * attach do nothing. The title follows the action-bar red dot: while the dot is raised, the card
 * shows the not-done text.
 */
package app.filetask;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Analytics;

import java.text.DecimalFormat;

public class AnalysisCard extends HomeCard {
    /**
     * The pattern starts with a space and scales by 100 for the percent sign, so 0.5 formats as "
     * 50%".
     */
    private final DecimalFormat percentFormat = new DecimalFormat(" 0%");
    private TextView actionView;
    private TextView subtitleView;
    private TextView titleView;

    public AnalysisCard(FileExplorerActivity activity) {
        super(activity);
    }

    public static void trackEvent(String extra) {
        AnalysisCtrl.getInstance().reportEvent(false, extra);
    }

    private String getText(int id) {
        return this.activity.getResources().getString(id);
    }

    public void refresh() {
        if (ActionBarRedDot.isShown()) {
            setTitle(R.string.analysis_action_not_done);
        } else {
            setTitle(R.string.analysis_action_now);
        }
        setSubtitle(R.string.and_analysis_recommend_general);
        if (this.subtitleView != null) {
            this.subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(int id) {
        if (this.titleView != null) {
            this.titleView.setText(getText(id));
        }
    }

    public void setSubtitle(int id) {
        if (this.subtitleView != null) {
            this.subtitleView.setText(getText(id));
        }
    }

    protected void bindView(View view) {
        this.titleView = (TextView) view.findViewById(R.id.analysis_card_title);
        this.subtitleView = (TextView) view.findViewById(R.id.analysis_card_subtitle);
        this.actionView = (TextView) view.findViewById(R.id.analysis_card_action);
        this.actionView.setFocusable(true);
        this.actionView.setText(getText(R.string.analysis_action_check_now));
        // A click stamps the last analysis time, reports the event to three trackers and clears
        // the red dot, so a later refresh shows the analysis-now title.
        this.actionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppState.getInstance().setLastAnalysisTime(System.currentTimeMillis());
                trackEvent("hp_click_analyze");
                Analytics.track(activity);
                ActionBarRedDot.clearIfShown();
                EventTracker.getInstance().logEvent("analysis_pos", "home", true);
            }
        });
    }
}
