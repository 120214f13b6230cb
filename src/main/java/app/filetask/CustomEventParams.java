/*
 * Mutable holder of the inputs that a custom event reads once, in its constructor: context, ad
 * size, cache flag, result handler, placement and the two JSON extras objects.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdSize;

import org.json.JSONObject;

public class CustomEventParams {
    /**
     * Handler on which Callback results are posted; when it is null, tryNotify suppresses every
     * result.
     */
    private Handler handler;
    private CEAdSize adSize;
    private boolean cacheEnabled;
    /**
     * Appended to the SDK package name to form the class name that each subclass loads by
     * reflection.
     */
    private String placement;
    /**
     * A null here is caught in the base constructor and leaves both extras maps empty; a null
     * localExtras leaves only the local map empty.
     */
    private JSONObject serverExtras;
    private JSONObject localExtras;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAdSize(CEAdSize adSize) {
        this.adSize = adSize;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setLocalExtras(JSONObject localExtras) {
        this.localExtras = localExtras;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public JSONObject getLocalExtras() {
        return localExtras;
    }

    public void setServerExtras(JSONObject serverExtras) {
        this.serverExtras = serverExtras;
    }

    public JSONObject getServerExtras() {
        return serverExtras;
    }

    public String getPlacement() {
        return placement;
    }

    public CEAdSize getAdSize() {
        return adSize;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
