/*
 * Image card that swaps in the card poster width, adds no shadows and drops the border margin once
 * the card height is read.
 */
package app.filetask;

import android.content.Context;
import android.view.ViewGroup;
import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;


/**
 * Image ad sized to the card poster width that skips the extra addShadows(ViewGroup) step.
 */
public class ImageCardAdView extends ImageAdView {
	public ImageCardAdView(Context context, AdFormat adModel, AdUnit adUnit, ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Set after super(), so the getContentSize() and getSdkKey() inherited from ImageAdView
		// use the poster width.
		this.contentWidth = this.deviceSize.getDimension(LayoutDimensionKey.CARD_POSTER_BD_W);
	}

	@Override
	protected void addShadows(ViewGroup layoutParent) {}

	@Override
	protected int getCardHeight() {
		// Because borderSize is zeroed here, any getContentSize() call made after it gives the
		// image no top margin.
		borderSize = 0;
		return contentHeight;
	}

	public static class ImageCardViewFactory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat adModel, AdUnit adUnit, ViewFactory.ViewListener clickListener) {
			return new ImageCardAdView(context, adModel, adUnit, clickListener);
		}
	}
}
