package app.filetask;

import android.content.Context;

import com.elderix.sdk.model.q;

public class AdViewFactory {

    public static class Factory implements com.elderix.sdk.ui.view.c.e {

        @Override
        public com.elderix.sdk.ui.view.c.a a(Context context, q adFormat, com.elderix.sdk.model.f adModel,
                com.elderix.sdk.ui.view.c.e.a listener) {
            // AlternateEndCardView is used when com.elderix.sdk.model.c.b.a(adModel) is true;
            // otherwise EngageEndCardView.
            if(com.elderix.sdk.model.c.b.a(adModel)) {
                return new AlternateEndCardView(context, adFormat, adModel, listener);
            }
            return new EngageEndCardView(context, adFormat, adModel, listener);
        }
    }
    
}
