package app.filetask;

import android.content.Context;
import android.view.ViewGroup;

import com.elderix.sdk.model.q;

/**
 * Image ad sized to the card poster width that skips the extra a(ViewGroup) step.
 */
public class ImageCardAdView extends ImageAdView {
	public ImageCardAdView(Context context, q adModel, com.elderix.sdk.model.f adUnit, com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Overrides the width set by the parent constructor.
		this.ab = this.m_2.a(com.elderix.sdk.g.g.a.CARD_POSTER_BD_W);
	}

	@Override
	protected void a(ViewGroup layoutParent) {}

	@Override
	protected int am() {
		// Clears the top margin as a side effect, so content parameters built afterwards have
		// none.
		aI = 0;
		return ac;
	}

	public static class ImageCardViewFactory implements com.elderix.sdk.ui.view.c.e {
		@Override
		public com.elderix.sdk.ui.view.c.a a(Context context, q adModel, com.elderix.sdk.model.f adUnit, com.elderix.sdk.ui.view.c.e.a clickListener) {
			return new ImageCardAdView(context, adModel, adUnit, clickListener);
		}
	}
}
