/*
 * Lays out one ad image in an ImageView, then stacks the optional ad icon, sponsor icon, progress
 * and overlay views above it. getSdkKey() turns the IMAGE1 pixel size into contentHeight, and
 * onWidthChanged() rebuilds the image params and the narrow-screen state. Touches on the image and
 * on its parent both go to handlers from createTouchHandler().
 */
package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardView;
import com.elderix.sdk.ui.view.card.ViewFactory;


/**
 * Single-image ad stretched to width contentWidth, with height following the image's aspect ratio.
 */
public class ImageAdView extends CardView {
	public ImageAdView(Context context, AdFormat adModel, AdUnit adUnit, ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
	}

	@Override
	protected void onLayoutCreated(RelativeLayout layoutParent) {
		// imageView is only created here, so onWidthChanged() needs onLayoutCreated() to have run
		// first.
		imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.WHITE);
		// FIT_XY stretches the bitmap to the params exactly, so the shown aspect comes from
		// getScaledHeight() alone.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(getContentSize());
		imageView.setOnTouchListener(createTouchHandler());

		// The parent gets its own handler too, so touches in the border margin outside the image
		// also count.
		layoutParent.setEnabled(true);
		layoutParent.setOnTouchListener(createTouchHandler());
		imageView.setId(contentViewId);
		loadImage(AssetSlot.IMAGE1, imageView);
		// RelativeLayout draws later children on top, so adding the image first keeps the icons,
		// progress and overlay above it.
		layoutParent.addView(imageView);
		// Subclasses can replace this step by overriding addShadows(ViewGroup).
		addShadows(layoutParent);

		// Each icon is skipped when its hide flag is set or when its create method returns null.
		if(!hideAdIcon) {
			adIconView = createAdIcon(false, 0);
			if (adIconView != null)
				layoutParent.addView(adIconView);
		}

		if(!hideSponsorIcon) {
			sponsorIconView = createPositionedIcon(deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_W),
				deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_H),
				deviceSize.getDimension(LayoutDimensionKey.AD_SPONSOR_ICON_MG),
				false, 0, false, false);
			if (sponsorIconView != null)
				layoutParent.addView(sponsorIconView);
		}

		// progressView and overlayView are optional and go last, over everything else.
		if (progressView != null) layoutParent.addView(progressView);
		if (overlayView != null) layoutParent.addView(overlayView);

		updateNarrowScreen(contentWidth);
	}

	protected RelativeLayout.LayoutParams getContentSize() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(contentWidth, getScaledHeight(AssetSlot.IMAGE1));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.topMargin = borderSize;
		return lp;
	}

	@Override
	public int getSdkKey() {
		// IMAGE1 must hold an ImageAsset, or the cast throws.
		ImageAsset image = (ImageAsset) adModel.getAsset(AssetSlot.IMAGE1);
		int w = image.getWidth();
		int h = image.getHeight();
		// When both dimensions are 0, it returns 0 and leaves contentHeight unchanged.
		if (w == 0 && h == 0) return 0;
		float ratio = (float) contentWidth / w;
		// Example: contentWidth 720 with a 1080x608 image gives a ratio of 0.667 and contentHeight 405.
		contentHeight = (int) (h * ratio);
		return contentHeight;
	}

	@Override
	protected void onWidthChanged(int newWidth) {
		super.onWidthChanged(newWidth);

		// On a width change, the image parameters are rebuilt before updateNarrowScreen runs with the new width.
		imageView.setLayoutParams(getContentSize());
		updateNarrowScreen(newWidth);
	}

	public static class ImageAdViewFactory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat adModel, AdUnit adUnit, ViewFactory.ViewListener clickListener) {
			return new ImageAdView(context, adModel, adUnit, clickListener);
		}
	}
}
