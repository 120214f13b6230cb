/*
 * Supplies an end-card ViewFactory whose single method picks one of two view classes for each ad
 * unit and passes the context, format, model and listener to it unchanged; the outer class only
 * hosts the nested factory.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class AdViewFactory {

    /**
     * Holds no state, so one instance can serve any number of ads.
     */
    public static class Factory implements com.elderix.sdk.ui.view.card.ViewFactory {

        @Override
        public BaseAdView createView(Context context, AdFormat adFormat, AdUnit adModel,
                ViewFactory.ViewListener listener) {
            // The portrait end card (TouchableEndCardView) is used when
            // CreativeFormat.isSupported(adModel) is true; otherwise EngageEndCardView.
            if(CreativeFormat.isSupported(adModel)) {
                return new TouchableEndCardView(context, adFormat, adModel, listener);
            }
            return new EngageEndCardView(context, adFormat, adModel, listener);
        }
    }
    
}
