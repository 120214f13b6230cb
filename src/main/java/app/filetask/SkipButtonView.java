package app.filetask;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.util.r;
import com.elderix.sdk.model.q;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Web view ad with a skip button in the top right corner. While running, it ticks every timed
 * listener in A.
 */
public class SkipButtonView extends com.elderix.sdk.ui.view.c.l {
	protected Runnable scrollRunnable;
	private com.elderix.sdk.g.j styleConfig = null;

	public SkipButtonView(
			Context context,
			q adModel,
			com.elderix.sdk.model.f adUnit,
			com.elderix.sdk.ui.view.c.e.a clickListener) {
		super(context, adModel, adUnit, clickListener);
		// Ticks every timed action and reschedules itself every 100 ms.
		this.scrollRunnable = new Runnable() {
			@Override
			public void run() {
				Iterator iterator = SkipButtonView.this.A.iterator();

				while (iterator.hasNext()) {
					com.elderix.sdk.ui.view.c.d listener = (com.elderix.sdk.ui.view.c.d) iterator.next();
					// Every listener is ticked with 0.
					listener.b(0);
				}

				// The loop reschedules itself until o() removes it. It stops on its own only when
				// o is null.
				if (SkipButtonView.this.o != null) {
					SkipButtonView.this.o.postDelayed(SkipButtonView.this.scrollRunnable, 100L);
				}

			}
		};
		this.styleConfig = com.elderix.sdk.g.j.a(g_3);
		this.A = new ArrayList();
	}

	private void postScrollTick() {
		// Starts only when at and ar are set, a handler exists and at least one listener is
		// registered. Removing the callback first keeps repeated calls from running two tick
		// loops.
		if (at && ar && this.o != null && this.A.size() > 0) {
			this.o.removeCallbacks(this.scrollRunnable);
			this.o.post(this.scrollRunnable);
		}
	}

	@Override
	public void a(ViewableLayout container) {
		super.a(container);
		// -1 is opaque white in ARGB.
		container.setBackgroundColor(-1);
		if (w != null) {
			y = w.a(com.elderix.sdk.model.c.c.WEBVIEW);
		}

		a(com.elderix.sdk.model.c.c.WEBVIEW);
		RelativeLayout.LayoutParams btnClose = new RelativeLayout.LayoutParams(
				styleConfig.a(com.elderix.sdk.g.j.a.G_SKIP_WIDTH),
				styleConfig.a(com.elderix.sdk.g.j.a.G_SKIP_HEIGHT));
		// 10 and 11 are ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT.
		btnClose.addRule(10);
		btnClose.addRule(11);
		ImageButton closeBtn = new ImageButton(g_3);
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setLayoutParams(btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				H();
			}
		});
		closeBtn.setBackgroundDrawable(this.n.b("btn_skip_nm.png"));
		closeBtn.setOnTouchListener(r.a(this.n.b("btn_skip_at.png"), this.n.b("btn_skip_nm.png")));
		container.addView(closeBtn);
	}

	@Override
	protected boolean a(WebView webView, String url) {
		boolean ret = false;
		// Any URL load cancels the pending au callback, handled or not.
		this.o.removeCallbacks(this.au);

		// The URL is only taken over when at is set. Otherwise false is returned.
		if (at) {
			com.elderix.sdk.model.actions.c redirectAction = i_3.a("*",
					com.elderix.sdk.j.h.CLICK);
			com.elderix.sdk.c.g sdkManager = com.elderix.sdk.c.g.a(g_3);

			// Only a RedirectAction chooses the in-app flag. Any other action, or none, passes
			// false.
			if (redirectAction != null && redirectAction instanceof RedirectAction) {
				boolean openInApp = redirectAction.c();
				com.elderix.sdk.model.actions.c.a(openInApp, g_3, sdkManager.e(), url, null);
			} else {
				com.elderix.sdk.model.actions.c.a(false, g_3, sdkManager.e(), url, null);
			}

			k.onClick(webView);
			ret = true;
		}

		return ret;
	}

	@Override
	protected void ak() {
		this.postScrollTick();
	}

	@Override
	public boolean l() {
		if (!super.l()) {
			return false;
		} else {
			// The tick starts only after the parent accepts l().
			this.postScrollTick();
			return true;
		}
	}

	@Override
	public boolean o() {
		if (!super.o()) {
			return false;
		} else {
			if (this.o != null) {
				// The tick stops and every listener gets A(), but only when a handler exists.
				this.o.removeCallbacks(this.scrollRunnable);
				Iterator iterator = this.A.iterator();

				while (iterator.hasNext()) {
					com.elderix.sdk.ui.view.c.d listener = (com.elderix.sdk.ui.view.c.d) iterator.next();
					listener.A();
				}
			}

			return true;
		}
	}

	public static class SkipButtonViewFactory implements com.elderix.sdk.ui.view.c.e {
		@Override
		public com.elderix.sdk.ui.view.c.a a(
				Context context,
				q adModel,
				com.elderix.sdk.model.f adUnit,
				com.elderix.sdk.ui.view.c.e.a clickListener) {
			return new SkipButtonView(context, adModel, adUnit, clickListener);
		}
	}
}
