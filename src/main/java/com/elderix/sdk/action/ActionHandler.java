/*
 * Turns a server-supplied JSON instruction into one runnable action object and passes that
 * action's result on to a caller-supplied callback. The constructor reads the "retValue" object
 * and picks an action class from its "action" field. For HTTP it also uses the "method" and "type"
 * fields. It fills one shared ActionParams with the values that class needs. An unknown
 * combination, null input or thrown error leaves a NopAction in place, so callers construct the
 * handler and then call execute() to start whatever was chosen.
 */
package com.elderix.sdk.action;

import android.content.Context;

import app.filetask.ActionParams;
import app.filetask.BaseAction;
import app.filetask.CustomEventAction;
import app.filetask.HttpGetJsonAction;
import app.filetask.HttpPostJsonAction;
import app.filetask.HttpTaskRunner;
import app.filetask.NopAction;
import app.filetask.VastGetAction;
import app.filetask.VastPostAction;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class ActionHandler {
    /**
     * Set by the constructor to the matched action, or to a NopAction when nothing matched or
     * construction failed.
     */
    private BaseAction processor = null;

    /**
     * Package-private. The json must hold an object under "retValue", and a getString on any
     * missing key throws, which the catch turns into a NopAction plus an error report.
     */
    ActionHandler(final Context context, HttpTaskRunner provider, int packageId, JSONObject json, final ActionCallback callback, EventDispatcher tracker) {
        // Created before the try so that the fallback NopAction in the catch still receives the
        // provider id and tracker.
        ActionParams params = new ActionParams();
        params.setProviderId(packageId);
        params.setTracker(tracker);
        try {
            if (json != null) {
                JSONObject action = json.getJSONObject("retValue");
                String type = action.getString("action");
                // The whole "retValue" object is passed along as the action's params, not only the
                // fields read in this constructor.
                params.setParams(action);

                if (type.equals("NOP")) {
                    this.processor = new NopAction(params);
                } else if (type.equals("HTTP")) {
                    // Only HTTP actions get the task runner; the other branches leave it unset.
                    params.setProvider(provider);
                    String method = action.getString("method");
                    String dataType = action.getString("type");
                    // Dispatch has two levels: "type" picks JSON or VAST, then "method" picks GET
                    // or POST. For example, {action:"HTTP", type:"VAST", method:"POST"} yields a
                    // VastPostAction. Any other method or type only logs in develop mode and
                    // leaves processor null for the fallback below.
                    if (dataType.equals("JSON")) {
                        if (method.equals("GET")) {
                            this.processor = new HttpGetJsonAction(params);
                        } else if (method.equals("POST")) {
                            this.processor = new HttpPostJsonAction(params);
                        } else {
                            if (AppConfig.developMode) {
                                Logger.logWarning("Provider [%d] failed to handle callback: Unknown http method %s", packageId, method);
                            }
                        }
                    } else if (dataType.equals("VAST")) {
                        if (method.equals("GET")) {
                            this.processor = new VastGetAction(params);
                        } else if (method.equals("POST")) {
                            this.processor = new VastPostAction(params);
                        } else {
                            if (AppConfig.developMode) {
                                Logger.logWarning("Provider [%d] failed to handle vast callback: Unknown http method %s", packageId, method);
                            }
                        }
                    } else {
                        if (AppConfig.developMode) {
                            Logger.logWarning("Provider [%d] failed to handle type: %s", packageId, dataType);
                        }
                    }
                } else if (type.equals("CUSTOM_EVENT")) {
                    params.setContext(context);
                    // For custom events the "type" field is stored as the URL, and "class_name" is
                    // stored as a string through setCallback.
                    params.setUrl(action.getString("type"));
                    // Missing or non-object extras become empty objects instead of null.
                    params.setData(this.optJsonOrEmpty(action, "local_extra"));
                    params.setExt(this.optJsonOrEmpty(action, "server_extra"));
                    // Timeout defaults to 60000 when absent; is_video_ad defaults to false.
                    params.setTimeout(action.optLong("timeout", 60000));
                    params.setCallback(action.getString("class_name"));
                    params.setEnabled(action.optBoolean("is_video_ad", false));
                    this.processor = new CustomEventAction(params);
                } else {
                    if (AppConfig.developMode) {
                        Logger.logWarning("Provider [%d] failed to handle action: %s", packageId, type);
                    }
                }
            } else {
                if (AppConfig.developMode) {
                    Logger.logWarning("Init failed json data is null");
                }
            }

            // Covers the paths above that created nothing (unknown action, unknown method or type,
            // null json), so execute() runs a NopAction instead of taking its warning branch.
            if (this.processor == null) {
                this.processor = new NopAction(params);
            }
        } catch (Throwable e) {
            this.processor = new NopAction(params);
            ErrorReporter.reportError(tracker, e);
        }

        if (this.processor != null) {
            // Wraps the caller's callback so a null callback is tolerated; results are forwarded
            // unchanged.
            this.processor.setCallback(new BaseAction.Callback() {
                @Override
                public void onResult(String packageId, JSONObject json, ScriptProvider.CachedObject entry) {
                    if (callback != null) {
                        callback.onResult(packageId, json, entry);
                    }
                }
            });
        }
    }

    /**
     * Runs the action chosen at construction on the calling thread; this method adds no threading
     * of its own.
     */
    public void execute() {
        if (this.processor != null) {
            processor.run();
        } else {
            if (AppConfig.developMode) {
                Logger.logWarning("[Error] No action processor be created");
            }
        }
    }

    /**
     * Returns the object under key, or a new empty JSONObject when the key is absent or not an
     * object, so the params never receive null here.
     */
    private JSONObject optJsonOrEmpty(JSONObject json, String key) {
        JSONObject sub = json.optJSONObject(key);
        if (sub == null) sub = new JSONObject();
        return sub;
    }

    /**
     * Receives the result forwarded from the chosen action's BaseAction.Callback.
     */
    public interface ActionCallback {
        void onResult(String packageId, JSONObject result, ScriptProvider.CachedObject entry);
    }
}
