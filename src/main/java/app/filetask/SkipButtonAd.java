/*
 * Extends the image card view with a skip button and a sponsor icon, both sized from splash
 * configuration dimensions, and takes the banner size from that same configuration. setContainer
 * lets the parent build the card first, then adds each control only if it was created.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.cache.SplashConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ImageCardView;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class SkipButtonAd extends ImageCardView {

	public SkipButtonAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);

		// Added after super.setContainer, so the button is drawn above any views the parent put in
		// the container.
		this.closeButton = this.createCloseButton(
				this.splashConfig.getDimension(SplashConfig.SplashKey.G_SKIP_WIDTH),
				this.splashConfig.getDimension(SplashConfig.SplashKey.G_SKIP_HEIGHT),
				"btn_skip_nm.png",
				"btn_skip_at.png"
			);
		if( this.closeButton != null ) {
			container.addView(this.closeButton);
		}

		// Create sponsor icon
		this.sponsorIconView = this.createPositionedIcon(
				this.splashConfig.getDimension(SplashConfig.SplashKey.AD_SPONSOR_ICON_W),
				this.splashConfig.getDimension(SplashConfig.SplashKey.AD_SPONSOR_ICON_H),
				this.splashConfig.getDimension(SplashConfig.SplashKey.AD_SPONSOR_ICON_MG),
				false,
				-1,
				false,
				true);
	        if ( this.sponsorIconView != null ) {
	            container.addView(this.sponsorIconView);
	      }
    }

	@Override
	protected int getBannerWidth() {
		if(CreativeFormat.isSupported(this.adModel)) {
			return this.splashConfig.getContentWidth();
    	} else {
    		return this.splashConfig.getContentWidth();
    	}
    }

	@Override
    protected int getBannerHeight() {
    	// Supported creative formats use the configured content height; others read the
    	// CONTENT_HEIGHT dimension key directly.
    	if(CreativeFormat.isSupported(this.adModel)) {
    		return this.splashConfig.getContentHeight();
    	} else {
    		return this.splashConfig.getDimension(SplashConfig.SplashKey.CONTENT_HEIGHT);
    	}
    }

	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new SkipButtonAd(context, format, adUnit, view_listener);
		}
	}
}
