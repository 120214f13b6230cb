package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.ReplayConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.model.format.ContentType;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.TickListener;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.elderix.sdk.ui.view.card.WebViewAdView;
import com.elderix.sdk.ui.viewability.ViewabilityTracker;
import com.elderix.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Web view ad with a skip button in the top right corner. While running, it ticks every timed
 * listener in timedActions.
 */
public class SkipButtonView extends WebViewAdView {
	protected Runnable scrollRunnable;
	private ReplayConfig styleConfig = null;

	public SkipButtonView(
			Context context,
			AdFormat adModel,
			AdUnit adUnit,
			ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Ticks every timed action and reschedules itself every 100 ms.
		this.scrollRunnable = new Runnable() {
			@Override
			public void run() {
				Iterator iterator = SkipButtonView.this.timedActions.iterator();

				while (iterator.hasNext()) {
					TickListener listener = (TickListener) iterator.next();
					// Every listener is ticked with 0.
					listener.tick(0);
				}

				// The loop reschedules itself until hide() removes it. It stops on its own only when
				// mainHandler is null.
				if (SkipButtonView.this.mainHandler != null) {
					SkipButtonView.this.mainHandler.postDelayed(SkipButtonView.this.scrollRunnable, 100L);
				}

			}
		};
		this.styleConfig = ReplayConfig.getInstance(context);
		this.timedActions = new ArrayList();
	}

	private void postScrollTick() {
		// Starts only when pageLoaded and visible are set, a handler exists and at least one listener is
		// registered. Removing the callback first keeps repeated calls from running two tick
		// loops.
		if (pageLoaded && visible && this.mainHandler != null && this.timedActions.size() > 0) {
			this.mainHandler.removeCallbacks(this.scrollRunnable);
			this.mainHandler.post(this.scrollRunnable);
		}
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);
		// -1 is opaque white in ARGB.
		container.setBackgroundColor(-1);
		if (eventSink != null) {
			triggeredAction = eventSink.getAction(ContentType.WEBVIEW);
		}

		setContentType(ViewabilityTracker.ContentType.WEBVIEW);
		RelativeLayout.LayoutParams btnClose = new RelativeLayout.LayoutParams(
				styleConfig.getDimension(ReplayConfig.ReplayKey.G_SKIP_WIDTH),
				styleConfig.getDimension(ReplayConfig.ReplayKey.G_SKIP_HEIGHT));
		btnClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btnClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageButton closeBtn = new ImageButton(context);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setLayoutParams(btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		closeBtn.setBackgroundDrawable(this.resourceLoader.loadDrawable("btn_skip_nm.png"));
		closeBtn.setOnTouchListener(ThreadUtils.createPressedTouchListener(this.resourceLoader.loadDrawable("btn_skip_at.png"), this.resourceLoader.loadDrawable("btn_skip_nm.png")));
		container.addView(closeBtn);
	}

	@Override
	protected boolean handleUrl(WebView webView, String url) {
		boolean ret = false;
		// Any URL load cancels the pending loadTimeout callback, handled or not.
		this.mainHandler.removeCallbacks(this.loadTimeout);

		// The URL is only taken over when pageLoaded is set. Otherwise false is returned.
		if (pageLoaded) {
			Action redirectAction = adModel.getAction("*",
					EventType.CLICK);
			SdkManager sdkManager = SdkManager.getInstance(context);

			// Only a RedirectAction chooses the in-app flag. Any other action, or none, passes
			// false.
			if (redirectAction != null && redirectAction instanceof RedirectAction) {
				boolean openInApp = redirectAction.isInApp();
				Action.openLink(openInApp, context, sdkManager.getPlacementCache(), url, null);
			} else {
				Action.openLink(false, context, sdkManager.getPlacementCache(), url, null);
			}

			clickListener.onClick(webView);
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onPageLoaded() {
		this.postScrollTick();
	}

	@Override
	public boolean show() {
		if (!super.show()) {
			return false;
		} else {
			// The tick starts only after the parent accepts show().
			this.postScrollTick();
			return true;
		}
	}

	@Override
	public boolean hide() {
		if (!super.hide()) {
			return false;
		} else {
			if (this.mainHandler != null) {
				// The tick stops and every listener gets pause(), but only when a handler exists.
				this.mainHandler.removeCallbacks(this.scrollRunnable);
				Iterator iterator = this.timedActions.iterator();

				while (iterator.hasNext()) {
					TickListener listener = (TickListener) iterator.next();
					listener.pause();
				}
			}

			return true;
		}
	}

	public static class SkipButtonViewFactory implements ViewFactory {
		@Override
		public BaseAdView createView(
				Context context,
				AdFormat adModel,
				AdUnit adUnit,
				ViewFactory.ViewListener clickListener) {
			return new SkipButtonView(context, adModel, adUnit, clickListener);
		}
	}
}
