/*
 * Extends the image card view with a skip button and a sponsor icon sized from replay
 * configuration dimensions, and takes the banner width and height from that configuration.
 * setContainer lets the parent build the card, then adds each control only if it was created, so
 * the controls are drawn above the parent's views.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.cache.ReplayConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ImageCardView;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class SkipButtonWideAd extends ImageCardView {

	public SkipButtonWideAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);

		this.closeButton = this.createCloseButton(
				this.replayConfig.getDimension(ReplayConfig.ReplayKey.G_SKIP_WIDTH),
				this.replayConfig.getDimension(ReplayConfig.ReplayKey.G_SKIP_HEIGHT),
				"btn_skip_nm.png",
				"btn_skip_at.png"
			);
		if( this.closeButton != null ) {
			container.addView(this.closeButton);
		}

		// Create sponsor icon
		this.sponsorIconView = this.createPositionedIcon(
				this.replayConfig.getDimension(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_W),
				this.replayConfig.getDimension(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_H),
				this.replayConfig.getDimension(ReplayConfig.ReplayKey.AD_SPONSOR_ICON_MG),
				false,
				-1,
				false,
				true);
	        // The sponsor icon uses an anchor id of -1, unlike the image ad, which anchors to its
	        // content view or to 0, and nothing is added when creation returns null.
	        if ( this.sponsorIconView != null ) {
	            container.addView(this.sponsorIconView);
	      }
    }

	@Override
	protected int getBannerWidth() {
		// Supported creative formats use the configured content width; others fall back to the
		// CONTENT_WIDTH dimension key.
		if(CreativeFormat.isSupported(this.adModel)) {
			return this.replayConfig.getContentWidth();
    	} else {
    		return this.replayConfig.getDimension(ReplayConfig.ReplayKey.CONTENT_WIDTH);
    	}
    }

	@Override
    protected int getBannerHeight() {
    	// Height follows the same rule as width: content height for supported formats, the
    	// CONTENT_HEIGHT key otherwise.
    	if(CreativeFormat.isSupported(this.adModel)) {
    		return this.replayConfig.getContentHeight();
    	} else {
    		return this.replayConfig.getDimension(ReplayConfig.ReplayKey.CONTENT_HEIGHT);
    	}
    }

	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new SkipButtonWideAd(context, format, adUnit, view_listener);
		}
	}
}
