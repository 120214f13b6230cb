package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.ThreadUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.setting.EngageArea;
import com.elderix.sdk.model.setting.SettingKey;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardVideoPlayer;
import com.elderix.sdk.ui.view.card.ViewFactory;

/**
 * Video progressView that can add an invisible touch area at a position given by the ad.
 */
public class EngageAreaAdView extends CardVideoPlayer {
	protected View engageView = null;
	protected EngageArea engageArea = null;

	public EngageAreaAdView(Context context, AdFormat adModel, AdUnit adUnit,
		ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Stays false until onStart(). It chooses whether audioWaveView or audioHornView is brought forward during layout.
		this.countdownAboveVideo = false;
	}

	protected View createEngageView() {
		View tmp = null;
		// The engage view exists only when getSettings() reports ENGAGE_AREA. Otherwise it stays null and no
		// area is added.
		if (adModel.getSettings().hasSetting(SettingKey.ENGAGE_AREA)) {
			engageArea = adModel.getSettings().getEngageArea();
			tmp = new View(context);
			tmp.setLayoutParams(createEngageLayoutParams());
		}

		return tmp;
	}

	@Override
	protected void onLayoutCreated(RelativeLayout layoutParent) {
		super.onLayoutCreated(layoutParent);
		layoutParent.addView(videoContainer);

		attachCountdown(layoutParent);

		if (!countdownAboveVideo) ThreadUtils.addViews(layoutParent, new View[]{this.audioWaveView});
		else ThreadUtils.addViews(layoutParent, new View[]{this.audioHornView});

		ThreadUtils.addViews(layoutParent, new View[]{this.overlayView,
									this.adIconView,
									this.sponsorIconView,
									this.coverImage,
									this.overlayImage,
									this.watchAgainButton,
									this.progressView});

		engageView = createEngageView();
		if (engageView != null) {
			engageView.setOnTouchListener(createTouchHandler());
			// The area goes inside videoContainer, which was added first.
			videoContainer.addView(engageView);
		}

		addShadows(layoutParent);
		updateNarrowScreen(layoutParent.getWidth());
	}

	@Override
	public int getSdkKey() {
		VideoAsset asset = (VideoAsset) adModel.getAsset(AssetSlot.VIDEO);
		int w = asset.getWidth();
		int h = asset.getHeight();
		// When both video dimensions are 0, it returns 0 and leaves contentHeight unchanged.
		if (w == 0 && h == 0) {
			return 0;
		} else {
			float ratio = (float) contentWidth / w;
			// Example: contentWidth 1080 with a 1920x1080 video gives a ratio of 0.5625 and contentHeight 607.
			contentHeight = (int) (h * ratio);
			return contentHeight;
		}
	}

	// Scales the engage area from a 720-pixel-wide reference to the content width.
	protected RelativeLayout.LayoutParams createEngageLayoutParams() {
		// Example: contentWidth 1080 gives a ratio of 1.5, so a 200x100 area at (40, 60) becomes 300x150 at
		// (60, 90).
		float ratio = contentWidth / 720.f;
		int w = (int) (ratio*engageArea.getWidth());
		int h = (int) (ratio*engageArea.getHeight());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		int left = (int) (ratio*engageArea.getX());
		int top = (int) (ratio*engageArea.getY());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = left;
		lp.topMargin = top;
		return lp;
	}

	@Override
	public void onStart() {
		super.onStart();
		countdownAboveVideo = true;
	}

	@Override
	public void showControls() {
		super.showControls();
		if (engageView != null) {
			// The area is shown and hidden together with showControls() and showCoverView().
			engageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void showCoverView() {
		super.showCoverView();
		if (engageView != null) {
			engageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWidthChanged(int newWidth) {
		super.onWidthChanged(newWidth);

		if (engageView != null) {
			// A non-null engageView means engageArea was set, so rebuilding here is safe.
			engageView.setLayoutParams(createEngageLayoutParams());
		}
	}

	public static class EngageAreaViewFactory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat adModel, AdUnit adUnit,
			ViewFactory.ViewListener clickListener) {
			return new EngageAreaAdView(context, adModel, adUnit, clickListener);
		}
	}
}
