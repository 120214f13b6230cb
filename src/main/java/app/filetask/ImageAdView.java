package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.q;

/**
 * Single-image ad stretched to width ab, with height following the image's aspect ratio.
 */
public class ImageAdView extends com.elderix.sdk.ui.view.c.b {
	public ImageAdView(Context context, q adModel, com.elderix.sdk.model.f adUnit, com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
	}

	@Override
	protected void a(RelativeLayout layoutParent) {
		az = new ImageView(g_3);
		az.setBackgroundColor(Color.WHITE);
		az.setScaleType(ImageView.ScaleType.FIT_XY);
		az.setLayoutParams(getContentSize());
		// Both the image and its parent get the touch listener, so touches anywhere in the layout
		// are caught.
		az.setOnTouchListener(aj());

		layoutParent.setEnabled(true);
		layoutParent.setOnTouchListener(aj());
		az.setId(a_4);
		a(com.elderix.sdk.model.a.b.IMAGE1, az);
		layoutParent.addView(az);
		// Subclasses can replace this step by overriding a(ViewGroup).
		a((ViewGroup) layoutParent);

		if(!J) {
			W = a(false, 0);
			if (W != null)
				layoutParent.addView(W);
		}

		if(!K) {
			X = a(m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_W),
				m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_H),
				m_2.a(com.elderix.sdk.g.g.a.AD_SPONSOR_ICON_MG),
				false, 0, false, false);
			if (X != null)
				layoutParent.addView(X);
		}

		if (ad != null) layoutParent.addView(ad);
		if (ae != null) layoutParent.addView(ae);

		// Runs after every child is added, using the current width.
		g(ab);
	}

	protected RelativeLayout.LayoutParams getContentSize() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ab, a(com.elderix.sdk.model.a.b.IMAGE1));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.topMargin = aI;
		return lp;
	}

	@Override
	public int al() {
		com.elderix.sdk.model.a.d image = (com.elderix.sdk.model.a.d) i_3.a(com.elderix.sdk.model.a.b.IMAGE1);
		int w = image.g();
		int h = image.h();
		// When both dimensions are 0, it returns 0 and leaves ac unchanged.
		if (w == 0 && h == 0) return 0;
		float ratio = (float) ab / w;
		// Example: ab 720 with a 1080x608 image gives a ratio of 0.667 and ac 405.
		ac = (int) (h * ratio);
		return ac;
	}

	@Override
	protected void f(int newWidth) {
		super.f(newWidth);

		// On a width change, the image parameters are rebuilt before g() runs with the new width.
		az.setLayoutParams(getContentSize());
		g(newWidth);
	}

	public static class ImageAdViewFactory implements com.elderix.sdk.ui.view.c.e {
		@Override
		public com.elderix.sdk.ui.view.c.a a(Context context, q adModel, com.elderix.sdk.model.f adUnit, com.elderix.sdk.ui.view.c.e.a clickListener) {
			return new ImageAdView(context, adModel, adUnit, clickListener);
		}
	}
}
