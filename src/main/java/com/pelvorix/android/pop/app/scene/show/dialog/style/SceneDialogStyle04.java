package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.UnlockManager;

/**
 * Dialog style 04, the unlock offer: the app's icon, a close button and the ad loaded for the
 * offered lock (feature), whose clicks open the ad. Without that ad there is no offer.
 */
public class SceneDialogStyle04 extends SceneDialogStyle {

    public SceneDialogStyle04(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    private com.dcmobile.f getAd() {
        return UnlockManager.getInstance().getAdLoader().getAd(this.dialog.feature);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getAd() != null;
    }

    @Override
    protected void bindView(View view) {
        view.findViewById(R.id.scene_icon).setVisibility(View.VISIBLE);
        view.findViewById(R.id.scene_close).setVisibility(View.VISIBLE);
        com.dcmobile.f ad = getAd();
        View adView = view.findViewById(R.id.scene_ad);
        adView.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.scene_ad_title)).setText(ad.h());
        ((TextView) view.findViewById(R.id.scene_ad_content)).setText(ad.g());
        ad.a(adView);
    }
}
