package app.filetask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

/**
 * Video ad that can add an invisible touch area at a position given by the ad.
 */
public class EngageAreaAdView extends com.elderix.sdk.ui.view.c.c {
	protected View engageView = null;
	protected com.elderix.sdk.model.b.c engageArea = null;

	public EngageAreaAdView(Context context, q adModel, com.elderix.sdk.model.f adUnit,
		com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Stays false until Z(). It chooses whether ar or aX is brought forward during layout.
		this.bg = false;
	}

	protected View createEngageView() {
		View tmp = null;
		// The engage view exists only when B() reports ENGAGE_AREA. Otherwise it stays null and no
		// area is added.
		if (i_3.B().a(com.elderix.sdk.model.b.a.ENGAGE_AREA)) {
			engageArea = i_3.B().a();
			tmp = new View(g_3);
			tmp.setLayoutParams(createEngageLayoutParams());
		}

		return tmp;
	}

	@Override
	protected void a(RelativeLayout layoutParent) {
		super.a(layoutParent);
		layoutParent.addView(be);

		b(layoutParent);

		if (!bg) r.a(layoutParent, new View[]{this.ar});
		else r.a(layoutParent, new View[]{this.aX});

		r.a(layoutParent, new View[]{this.ae,
									this.W,
									this.X,
									this.aq,
									this.aV,
									this.aW,
									this.ad});

		engageView = createEngageView();
		if (engageView != null) {
			engageView.setOnTouchListener(aj());
			// The area goes inside be, which was added first.
			be.addView(engageView);
		}

		a((ViewGroup) layoutParent);
		g(layoutParent.getWidth());
	}

	@Override
	public int al() {
		com.elderix.sdk.model.a.h asset = (com.elderix.sdk.model.a.h) i_3.a(com.elderix.sdk.model.a.b.VIDEO);
		int w = asset.h();
		int h = asset.i();
		// When both video dimensions are 0, it returns 0 and leaves ac unchanged.
		if (w == 0 && h == 0) {
			return 0;
		} else {
			float ratio = (float) ab / w;
			// Example: ab 1080 with a 1920x1080 video gives a ratio of 0.5625 and ac 607.
			ac = (int) (h * ratio);
			return ac;
		}
	}

	// Scales the engage area from a 720-pixel-wide reference to the content width.
	protected RelativeLayout.LayoutParams createEngageLayoutParams() {
		// Example: ab 1080 gives a ratio of 1.5, so a 200x100 area at (40, 60) becomes 300x150 at
		// (60, 90).
		float ratio = ab / 720.f;
		int w = (int) (ratio*engageArea.c());
		int h = (int) (ratio*engageArea.d());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		int left = (int) (ratio*engageArea.a());
		int top = (int) (ratio*engageArea.b());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = left;
		lp.topMargin = top;
		return lp;
	}

	@Override
	public void Z() {
		super.Z();
		bg = true;
	}

	@Override
	public void ao() {
		super.ao();
		if (engageView != null) {
			// The area is shown and hidden together with ao() and ap().
			engageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void ap() {
		super.ap();
		if (engageView != null) {
			engageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void f(int newWidth) {
		super.f(newWidth);

		if (engageView != null) {
			// A non-null engageView means engageArea was set, so rebuilding here is safe.
			engageView.setLayoutParams(createEngageLayoutParams());
		}
	}

	public static class EngageAreaViewFactory implements com.elderix.sdk.ui.view.c.e {
		@Override
		public com.elderix.sdk.ui.view.c.a a(Context context, q adModel, com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a clickListener) {
			return new EngageAreaAdView(context, adModel, adUnit, clickListener);
		}
	}
}
