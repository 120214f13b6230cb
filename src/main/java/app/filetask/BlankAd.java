/*
 * Provides an ad view that always reports zero width and zero height, so it takes up no space, and
 * a nested factory that builds it for code that creates views through ViewFactory.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class BlankAd extends BaseAdView {

	public BlankAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);
	}

	@Override
	public int getAdWidth() {
		return 0;
	}

	@Override
	public int getAdHeight() {
		return 0;
	}

	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new BlankAd(context, format, adUnit, view_listener);
		}
	}
}
