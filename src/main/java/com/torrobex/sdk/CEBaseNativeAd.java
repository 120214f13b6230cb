/*
 * Contract for a native ad. It supplies text, images, a media view and extra JSON for rendering,
 * plus prepare, register and unregister for interaction, clear and destroy for the view's
 * lifecycle.
 */
package com.torrobex.sdk;

import android.view.View;

import org.json.JSONObject;

public abstract class CEBaseNativeAd
{
    public abstract void clear(View view);

    public abstract void destroy();

    public abstract String getAdBody();

    public abstract String getAdCallToAction();

    public abstract CEImage getAdCover();

    public abstract CEImage getAdIcon();

    public abstract String getAdTitle();

    public abstract JSONObject getExtra();

    public abstract View getMediaView();

    public abstract CEImage getPrivacyInformationIcon();

    public abstract void prepare(View prepareView);

    public abstract void registerViewForInteraction(View view);

    public abstract void unRegisterViewForInteraction();
}
