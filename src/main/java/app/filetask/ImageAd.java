/*
 * Renders a single-image ad. setContainer sizes the black container, places one ImageView filled
 * from the IMAGE1 asset, and adds an ad icon and a sponsor icon unless each is hidden. The image's
 * centered layout params are kept and double as the reported ad width and height. On relayout the
 * sponsor icon is hidden when the ad is narrower than half the screen.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.CEAdSize;

public class ImageAd extends BaseAdView {

	private RelativeLayout.LayoutParams layoutParams = null;
    private ScalableImageView sponsorIcon = null;

	ImageAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);
	}

	@Override
	public int getAdWidth() {
		// Returns 0 until setContainer has built the layout params.
		return this.layoutParams != null ? this.layoutParams.width : 0;
	}

	@Override
	public int getAdHeight() {
		return this.layoutParams != null ? this.layoutParams.height : 0;
	}

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);
		this.container.setBackgroundColor(Color.BLACK);

		// measure Ad size at first
		this.applySize(this.getCurrentAdSize());

		this.layoutParams  = this.createCenterLayoutParams();
		ImageView adImageView = new ImageView(this.context);

		adImageView.setId(this.contentViewId);
		adImageView.setLayoutParams(this.layoutParams);

		// Model image asset
		adImageView.setLayoutParams(layoutParams);
		this.loadImage(AssetSlot.IMAGE1, adImageView);
		container.addView(adImageView);

		// Icons anchor to the image only when either axis is auto-sized; with a fully fixed size
		// the anchor id stays 0.
		int anchorViewId = 0;
		if( this.adSize.isAutoWidth() == true || this.adSize.isAutoHeight() == true ) {
			anchorViewId = this.contentViewId;
		}

		//Create Ad icon && Sponsor icon
	    if( this.hideAdIcon == false ) {
	    	this.adIconView = this.createAdIcon(false, anchorViewId);
	    	if ( this.adIconView != null ) {
	    		container.addView(this.adIconView);
	    	}
	    }

	    if ( this.hideSponsorIcon == false ) {
	    	this.sponsorIcon = this.createPositionedIcon(
	    			this.deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_W),
	    			this.deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_H),
	    			this.deviceSize.getDimension(LayoutConfig.LayoutDimensionKey.AD_SPONSOR_ICON_MG),
	    			false,
	    			anchorViewId,
	    			false,
					false);

	        if ( this.sponsorIcon != null ) {
	            container.addView(this.sponsorIcon);
	        }
	    }
	}

	private void updateSponsorVisibility(int width) {
		// Width is cast to float so the division keeps its fraction. Example: 540 on a 1080-pixel
		// screen gives 0.5 and shows the icon, while 539 gives just under 0.5 and hides it.
		float ratio = ((float) width) / this.deviceSize.getScreenWidth();
		if ( ratio < 0.5f ) {
			if ( this.sponsorIcon != null ) {
				this.sponsorIcon.setVisibility(View.GONE);
			}
		} else {
			if ( this.sponsorIcon != null ) {
				this.sponsorIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void relayout(CEAdSize adSize) {
		super.relayout(adSize);
		// Auto-width ads are measured by content width, fixed ones by the configured width.
		if ( adSize.isAutoWidth() == true ) {
			this.updateSponsorVisibility(this.contentWidth);
		} else {
			this.updateSponsorVisibility(adSize.getWidth());
		}
		this.layoutControls(adSize);
	}

	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new ImageAd(context, format, adUnit, view_listener);
		}
	}
}
