/*
 * Supplies a view factory that chooses between two views for each ad unit: a VpaidVideoPanel when
 * CreativeFormat.isSupported accepts the unit, otherwise a VpaidVideoView, passing the context,
 * format, unit and listener straight through.
 */
package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.format.CreativeFormat;
import com.elderix.sdk.ui.view.card.BaseAdView;

public class InteractiveAdViewFactories {
    public static class ViewFactory implements com.elderix.sdk.ui.view.card.ViewFactory {
        @Override
        public BaseAdView createView(Context context, AdFormat adfmr, AdUnit adModel,
                com.elderix.sdk.ui.view.card.ViewFactory.ViewListener listener) {
            if (CreativeFormat.isSupported(adModel)) {
                return new VpaidVideoPanel(context, adfmr, adModel, listener);
            } else {
                return new VpaidVideoView(context, adfmr, adModel, listener);
            }
        }
    }
}
