/*
 * Creates a BaseAdView for an AdFormat and AdUnit, and defines ViewListener, the callback a view
 * uses to push content (urls, title, description, call to action, label, message), to ask for a
 * URL to be opened, and to report visibility, playback state, user actions, progress and final
 * outcomes such as finish, completion, error and timeout.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;

import java.util.List;

public abstract interface ViewFactory {
	public BaseAdView createView(Context context, AdFormat presentation, AdUnit adModel, ViewFactory.ViewListener listener);

	public abstract interface ViewListener {
		public abstract void setVideoUrl(String url);
		public abstract void setImageUrl(String url);
		public abstract void setTitle(String title);
		public abstract void setDescription(String description);
		public abstract void setButtonText(String cta);
		public abstract void setUrls(List<String> urls);
		public abstract void setLabel(String url);
		public abstract void showMessage(String message);

		public abstract void openUrl(String url);

		public abstract void onShow();
		public abstract void onHide();
		public abstract void onStart();
		public abstract void onPause();
		public abstract void onResume();
		public abstract void onMute();
		public abstract void onUnmute();
		public abstract void onFullScreen();
		public abstract void onExitFullScreen();
		public abstract void onClose();
		public abstract void onRetry();
		public abstract void onBack();
		public abstract void onSkip();
		public abstract void onReplay();
		public abstract void onSwipe();
		/**
		 * Reports the playback position both in milliseconds and as a percentage.
		 */
		public abstract void onProgress(int msec, int percent);

		public abstract void onFinish();
		public abstract void onComplete();
		public abstract void onError();
		public abstract void onTimeout();
	}
}
