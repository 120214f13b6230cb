package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.q;

public class InteractiveAdViewFactories {
    public static class ViewFactory implements com.elderix.sdk.ui.view.c.e {
        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adfmr, com.elderix.sdk.model.f adModel,
                com.elderix.sdk.ui.view.c.e.a listener) {
            // This is the same model check as AdViewFactories, but here it picks between the two
            // VPAID view types.
            if (com.elderix.sdk.model.c.b.a(adModel)) {
                return new VpaidVideoPanel(context, adfmr, adModel, listener);
            } else {
                return new VpaidVideoView(context, adfmr, adModel, listener);
            }
        }
    }
}
