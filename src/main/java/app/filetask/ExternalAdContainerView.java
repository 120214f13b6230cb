package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.q;
import com.torrobex.sdk.CEAdSize;

/**
 * Hosts a view supplied by the ad unit's BaseCustomEvent.
 */
public class ExternalAdContainerView extends com.elderix.sdk.ui.view.c.b {
	private View adView = null;
	private BaseCustomEvent adViewProvider = null;

	ExternalAdContainerView(Context context, q adModel, com.elderix.sdk.model.f adUnit,
		com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		// U() must not return null here. A null view from it is allowed, and the layout steps then
		// skip it.
		this.adViewProvider = adUnit.U();
		this.adView = this.adViewProvider.getView();
		if (this.adView != null) {
			this.adView.setId(this.a_4);
		}
	}

	@Override
	protected RelativeLayout.LayoutParams O() { return this.M(); }

	private void addViewToLayout(RelativeLayout parentLayout, View view) {
		if (parentLayout != null && view != null) {
			// The view is always added to R. parentLayout only serves as the null check, and
			// callers pass R.
			this.R.addView(view);
		}

	}

	private void updateLayout() {
		RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) this.au.getLayoutParams();
		if (lpCard != null) {
			// 5 and 7 are ALIGN_LEFT and ALIGN_RIGHT. Anchor 0 clears them so each call starts
			// from no alignment.
			lpCard.addRule(5, 0);
			lpCard.addRule(7, 0);
		}

		// With automatic width and a fixed height the card follows the ad view horizontally.
		if (N.isAutoWidth()) {
			if (!N.isAutoHeight()) {
				if (lpCard != null) {
					lpCard.addRule(5, this.adView.getId());
					lpCard.addRule(7, this.adView.getId());
				}

				// Heights are forced to N's height only while ac is negative.
				if (this.ac < 0) {
					this.R.getLayoutParams().height = this.N.getHeight();
					this.au.getLayoutParams().height = this.N.getHeight();
				}
			}
		}

		if (lpCard != null) {
			this.au.setLayoutParams(lpCard);
		}

		if (this.adView != null) {
			this.adView.setLayoutParams(this.M());
		}

	}

	@Override
	public void a(CEAdSize size) {
		super.a(size);
		this.addViewToLayout(this.R, this.adView);
		this.updateLayout();
	}

	@Override
	public void b(int contentHeight) {
		super.b(contentHeight);
		this.addViewToLayout(this.R, this.adView);
		this.updateLayout();
	}

	@Override
	public void c(CEAdSize adSize) {
		super.c(adSize);
		// Only re-lays out. Unlike a() and b(), it adds no view.
		this.updateLayout();
	}

	@Override
	public boolean p() {
		if (super.p()) {
			// show runs only after the parent accepts p(), and only for an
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
	public void v() {
		if (this.adViewProvider != null) {
			// The provider is destroyed and cleared from i_3 before the parent tears down.
			this.adViewProvider.destroy();
			this.i_3.a((BaseCustomEvent) null);
		}

		super.v();
	}

	public static class ExternalAdViewFactory implements com.elderix.sdk.ui.view.c.e {
		@Override
		public com.elderix.sdk.ui.view.c.a a(
			Context context,
			q adModel,
			com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a clickListener) {

			return new ExternalAdContainerView(context, adModel, adUnit, clickListener);
		}
	}
}
