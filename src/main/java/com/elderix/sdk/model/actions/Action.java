package com.elderix.sdk.model.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.filetask.MacroResolver;
import app.filetask.TrackingConfig;
import app.filetask.TrackingContext;
import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Action
implements Parcelable {
    protected String action         = null;
    protected String target         = null;
    protected String[] tags         = null;
    protected boolean inApp         = false;
    protected boolean repeatable    = true;
    protected JSONArray targets     = null;
    protected TrackingContext listener = null;
    protected JSONObject config     = null;
    protected JSONObject option     = null;
    protected JSONArray items       = null;

    /**
     * Unset target comes back as an empty string, so callers need no null check.
     */
    public String getTarget() {
        return target != null ? target.toString() : "";
    }
    public boolean isInApp() { return inApp; }
    public boolean isRepeatable() { return repeatable; }
    public JSONArray getItems() {
        return this.items;
    }
    public abstract void attach(TrackingContext context);

    /**
     * Returns false only for a null conf. Absent keys leave the current field values alone, except
     * option, which is reset to an empty object. A present "option" that is not an object makes
     * getJSONObject throw JSONException.
     */
    public boolean parse(JSONObject conf) throws JSONException {
        if ( conf == null ) return false;
        this.config = conf;

        if ( this.config.has("action") ) this.action = this.config.optString("action");
        if ( this.config.has("inapp") ) this.inApp = this.config.optBoolean("inapp",false);
        if ( this.config.has("repeatable") ) this.repeatable = this.config.optBoolean("repeatable",true);
        if ( this.config.has("option") ) this.option = this.config.getJSONObject("option");
        else this.option = new JSONObject();

        return true;
    }

    /**
     * Writes "{}" when there is no config, so the reading side always gets a parseable string;
     * readConfig must read at the same Parcel position.
     */
    protected void writeConfig(Parcel dest) {
        String jsonString = "{}";

        if ( this.config != null ) jsonString = this.config.toString();

        dest.writeString(jsonString);
    }

    /**
     * parse is virtual, so a subclass override also runs here. Malformed JSON is logged and the
     * fields keep their previous values.
     */
    protected void readConfig(Parcel source) {
        String jsonString = source.readString();
        if ( jsonString != null ) {
            try {
                this.config = new JSONObject(jsonString);
                this.parse(this.config);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns silently on a null context or an empty url; other failures are caught inside.
     */
    static public void openLink(boolean bOpenInApp, Context context, MacroMap macro, String url, TrackingConfig trackingConfig) {
        if ( context == null ) return;

        try {
            if ( StringUtils.isEmpty(url) ) return;

            String link = MacroResolver.resolve(url, macro, trackingConfig);

            boolean isHttp = false;
            if ( link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://") ) isHttp = true;

            if ( bOpenInApp && isHttp ) {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                // Android needs NEW_TASK to start an activity from a Context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("mUrlPath", link);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException anfe) {
            // The resolved link from the try block is out of scope here, so it is resolved again.
            String link = MacroResolver.resolve(url, macro, trackingConfig);

            // fb:// links without a handling app fall back to the Facebook web page
            boolean isFacebookLink = link.toLowerCase().startsWith("fb://");
            String splited[] = link.split("/");
            if ( isFacebookLink && splited.length >= 4 ) {
                String facebookLink = String.format("https://www.facebook.com/%s", splited[3]);

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (ActivityNotFoundException webAnfe) {

                } catch (Exception e) {

                }
            }

        } catch (Exception e) {

        }
    }
}
