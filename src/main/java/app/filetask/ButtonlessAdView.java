package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.elderix.sdk.model.q;

public class ButtonlessAdView extends EngageEndCardView {
    public ButtonlessAdView(Context context, q adfmr, com.elderix.sdk.model.f adModel,
            com.elderix.sdk.ui.view.c.e.a listener) {
        super(context, adfmr, adModel, listener);
    }

    @Override
    protected ImageButton createEngageButton() {
        return null;
    }

    @Override
    protected View createVideoView(int widthInDp, int heightInDp) {
        View view = super.createVideoView(widthInDp, heightInDp);
        // Touches on the video take the place of the missing button.
        view.setOnTouchListener(createTouchHandler());
        return view;
    }

}
