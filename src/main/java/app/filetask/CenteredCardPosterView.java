package app.filetask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.q;

/**
 * Image carousel whose content width is fixed to CARD_POSTER_BD_W and centred in its parent.
 */
public class CenteredCardPosterView extends ImageCarouselView {
	public CenteredCardPosterView(
			Context context,
			q adModel,
			com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		ab = this.m_2.a(com.elderix.sdk.g.g.a.CARD_POSTER_BD_W);
	}

	@Override
	protected RelativeLayout.LayoutParams O() {
		// Uses the same parameters as the content itself.
		return getContentSize();
	}

	@Override
	protected RelativeLayout.LayoutParams getContentSize() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.ab, a(com.elderix.sdk.model.a.b.IMAGE1));
		// 13 is CENTER_IN_PARENT. The height comes from the IMAGE1 asset and the top margin is aI.
		lp.addRule(13);
		lp.topMargin = aI;
		return lp;
	}

	@Override
	protected int am() {
		// Returns the cached ac without recomputing it.
		return ac;
	}

	public static class CardPosterViewFactory implements com.elderix.sdk.ui.view.c.e {

		@Override
		public com.elderix.sdk.ui.view.c.a a(
				Context context,
				q adModel,
				com.elderix.sdk.model.f adUnit,
				com.elderix.sdk.ui.view.c.e.a clickListener) {
			return new CenteredCardPosterView(context, adModel, adUnit, clickListener);
		}
	}
}
