package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.q;

public class AdViewFactories {
    public static class ViewFactory implements com.elderix.sdk.ui.view.c.e {
        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adfmr, com.elderix.sdk.model.f adModel,
                com.elderix.sdk.ui.view.c.e.a listener) {
            // The same model check decides between the touchable and the buttonless end card;
            // nothing else is consulted.
            if (com.elderix.sdk.model.c.b.a(adModel)) {
                return new TouchableAdView(context, adfmr, adModel, listener);
            } else {
                return new ButtonlessAdView(context, adfmr, adModel, listener);
            }
        }
    }
}
