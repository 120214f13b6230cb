package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.CEAdSize;

/**
 * Hosts a view supplied by the ad unit's BaseCustomEvent.
 */
public class ExternalAdContainerView extends CardView {
	private View adView = null;
	private BaseCustomEvent adViewProvider = null;

	ExternalAdContainerView(Context context, AdFormat adModel, AdUnit adUnit,
		ViewFactory.ViewListener clickListener) {
		super(context, adModel, adUnit, clickListener);
		// getCustomEvent() must not return null here. A null view from it is allowed, and the layout steps then
		// skip it.
		this.adViewProvider = adUnit.getCustomEvent();
		this.adView = this.adViewProvider.getView();
		if (this.adView != null) {
			this.adView.setId(this.contentViewId);
		}
	}

	@Override
	protected RelativeLayout.LayoutParams copyContainerLayoutParams() { return this.createCenterLayoutParams(); }

	private void addViewToLayout(RelativeLayout parentLayout, View view) {
		if (parentLayout != null && view != null) {
			// The view is always added to container. parentLayout only serves as the null check,
			// and callers pass container.
			this.container.addView(view);
		}

	}

	private void updateLayout() {
		RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) this.cardContainer.getLayoutParams();
		if (lpCard != null) {
			// Anchor 0 clears ALIGN_LEFT and ALIGN_RIGHT so each call starts from no alignment.
			lpCard.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lpCard.addRule(RelativeLayout.ALIGN_RIGHT, 0);
		}

		// With automatic width and a fixed height the card follows the ad view horizontally.
		if (adSize.isAutoWidth()) {
			if (!adSize.isAutoHeight()) {
				if (lpCard != null && this.adView != null) {
					lpCard.addRule(RelativeLayout.ALIGN_LEFT, this.adView.getId());
					lpCard.addRule(RelativeLayout.ALIGN_RIGHT, this.adView.getId());
				}

				// Heights are forced to adSize's height only while contentHeight is negative.
				if (this.contentHeight < 0) {
					this.container.getLayoutParams().height = this.adSize.getHeight();
					this.cardContainer.getLayoutParams().height = this.adSize.getHeight();
				}
			}
		}

		if (lpCard != null) {
			this.cardContainer.setLayoutParams(lpCard);
		}

		if (this.adView != null) {
			this.adView.setLayoutParams(this.createCenterLayoutParams());
		}

	}

	@Override
	public void onSizeChanged(CEAdSize size) {
		super.onSizeChanged(size);
		this.addViewToLayout(this.container, this.adView);
		this.updateLayout();
	}

	@Override
	public void markSized(int contentHeight) {
		super.markSized(contentHeight);
		this.addViewToLayout(this.container, this.adView);
		this.updateLayout();
	}

	@Override
	public void relayout(CEAdSize adSize) {
		super.relayout(adSize);
		// Only re-lays out. Unlike onSizeChanged() and markSized(), it adds no view.
		this.updateLayout();
	}

	@Override
	public boolean show() {
		if (super.show()) {
			// show runs only after the parent accepts show(), and only for an
			// InStreamCustomEvent.
			if (this.adViewProvider != null && this.adViewProvider instanceof InStreamCustomEvent) {
				((InStreamCustomEvent) this.adViewProvider).show();
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void destroy() {
		if (this.adViewProvider != null) {
			// The provider is destroyed and cleared from adModel before the parent tears down.
			this.adViewProvider.destroy();
			this.adModel.setCustomEvent(null);
		}

		super.destroy();
	}

	public static class ExternalAdViewFactory implements ViewFactory {
		@Override
		public BaseAdView createView(
			Context context,
			AdFormat adModel,
			AdUnit adUnit,
			ViewFactory.ViewListener clickListener) {

			return new ExternalAdContainerView(context, adModel, adUnit, clickListener);
		}
	}
}
