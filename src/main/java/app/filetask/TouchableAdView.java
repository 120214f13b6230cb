/*
 * A touchable end-card ad view whose close-button factory returns null, with the
 * createTouchHandler listener attached to its video view. AdViewFactories builds it for ad units
 * that CreativeFormat.isSupported accepts.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.view.card.ViewFactory;

public class TouchableAdView extends TouchableEndCardView {
    public TouchableAdView(Context context, AdFormat adfmr, AdUnit adModel,
            ViewFactory.ViewListener listener) {
        super(context, adfmr, adModel, listener);
    }

    @Override
    protected ImageButton createCloseButton() {
        return null;
    }

    @Override
    protected View createVideoView(int widthInDp, int heightInDp) {
        View view = super.createVideoView(widthInDp, heightInDp);
        view.setOnTouchListener(createTouchHandler());
        return view;
    }
}
