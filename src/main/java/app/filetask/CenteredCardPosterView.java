/*
 * Card view on top of ImageCarouselView that sizes both its container and its content to the card
 * poster width, with a height scaled from the IMAGE1 asset, centered in the parent. The nested
 * factory lets the SDK create it through ViewFactory.
 */
package app.filetask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.LayoutConfig.LayoutDimensionKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.AssetSlot;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class CenteredCardPosterView extends ImageCarouselView {
	public CenteredCardPosterView(
			Context context,
			AdFormat adModel,
			AdUnit adUnit,
			ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Set right after super(), so every later getContentSize() call uses the card poster
		// width.
		contentWidth = this.deviceSize.getDimension(LayoutDimensionKey.CARD_POSTER_BD_W);
	}

	@Override
	protected RelativeLayout.LayoutParams copyContainerLayoutParams() {
		// Each call builds new params, so the container and the content share the same values but
		// not the same object.
		return getContentSize();
	}

	@Override
	protected RelativeLayout.LayoutParams getContentSize() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.contentWidth, getScaledHeight(AssetSlot.IMAGE1));
		// The height comes from the IMAGE1 asset and the top margin is borderSize.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.topMargin = borderSize;
		return lp;
	}

	@Override
	protected int getCardHeight() {
		// Returns the cached contentHeight without recomputing it.
		return contentHeight;
	}

	public static class CardPosterViewFactory implements ViewFactory {

		@Override
		public BaseAdView createView(
				Context context,
				AdFormat adModel,
				AdUnit adUnit,
				ViewFactory.ViewListener clickListener) {
			return new CenteredCardPosterView(context, adModel, adUnit, clickListener);
		}
	}
}
