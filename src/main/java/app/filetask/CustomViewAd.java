/*
 * Shows a view supplied by the ad model's custom event inside a black container. The constructor
 * fetches the event and its view, setContainer sizes the container and then adds that view,
 * relayout repeats the sizing, and destroy tears the event down and clears it from the model. The
 * reported width and height come from the measured content size on auto-sized axes and from the
 * fixed ad size otherwise.
 */
package app.filetask;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.CEAdSize;

public class CustomViewAd extends BaseAdView {

	private BaseCustomEvent customEvent = null;
	private View adView;

	CustomViewAd(Context context, AdFormat format, AdUnit adUnit, ViewFactory.ViewListener view_listener) {
		super(context, format, adUnit, view_listener);

		// Without a custom event or without a view from it, adView stays null and the container is
		// shown empty.
		customEvent = adModel.getCustomEvent();
		if( customEvent != null ) {
			adView = customEvent.getView();

			if( adView != null ) {
				adView.setId(this.contentViewId);
			}
		}
	}

	private void getContentSize() {
    	// Only an ad with auto width, a fixed height and no measured content height (contentHeight
    	// below zero) has its container height forced to the configured height.
    	if( this.adSize.isAutoWidth() == true && this.adSize.isAutoHeight() == false && this.contentHeight < 0 ) {
			this.container.getLayoutParams().height = this.adSize.getHeight();
    	}

		if( this.adView != null ) {
			this.adView.setLayoutParams(createCenterLayoutParams());
		}
    }

    @Override
    public int getAdWidth() {
    	int w = 0;
    	if( this.adSize.isAutoWidth() == true ) {
    		w = this.contentWidth;
    	} else {
    		w = this.adSize.getWidth();
    	}

    	return w;
    }

	@Override
    public int getAdHeight() {
    	int h = 0;
    	if( this.adSize.isAutoHeight() == true ) {
    		h = this.contentHeight;
    	} else {
    		h = this.adSize.getHeight();
    	}

    	return h;
    }

	@Override
	public void setContainer(ViewableLayout container) {
		super.setContainer(container);
		this.container.setBackgroundColor(Color.BLACK);

		// measure Ad size at first
		this.applySize(this.getCurrentAdSize());

		this.getContentSize();

		if( this.adView != null ) {
			this.container.addView(this.adView);
		}
	}

	@Override
	public void relayout(CEAdSize adSize) {
		super.relayout(adSize);

		this.getContentSize();
	}

	@Override
	public void destroy() {
		if( customEvent != null ) {
			customEvent.destroy();
			this.adModel.setCustomEvent(null);
		}
		super.destroy();
	}

	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView createView(Context context, AdFormat format, AdUnit adUnit, ViewListener view_listener) {
			return new CustomViewAd(context, format, adUnit, view_listener);
		}
	}
}
