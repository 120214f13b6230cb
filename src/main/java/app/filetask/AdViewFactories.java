/*
 * Supplies a view factory that picks the ad view for each ad unit: units that
 * CreativeFormat.isSupported accepts get a TouchableAdView, and all others get a ButtonlessAdView,
 * both built from the same context, format, unit and listener.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.ui.view.card.BaseAdView;

public class AdViewFactories {
    public static class ViewFactory implements com.elderix.sdk.ui.view.card.ViewFactory {
        @Override
        public BaseAdView createView(Context context, AdFormat adfmr, AdUnit adModel,
                com.elderix.sdk.ui.view.card.ViewFactory.ViewListener listener) {
            if (CreativeFormat.isSupported(adModel)) {
                return new TouchableAdView(context, adfmr, adModel, listener);
            } else {
                return new ButtonlessAdView(context, adfmr, adModel, listener);
            }
        }
    }
}
