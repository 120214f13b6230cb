/*
 * Base for actions whose outcome is reported as a JSON object to a named callback. The constructor
 * unpacks ActionParams, and subclasses supply run(). The two listener factories turn an
 * HttpTaskRunner or VastParser response or error code into a result built by putSuccess or
 * putFailure. dispatch then hands that result, with callbackName, to the Callback registered
 * through setCallback. Exceptions in these steps go to ErrorReporter with the tracker instead of
 * propagating.
 */
package app.filetask;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.config.AppConfig;

import com.torrobex.sdk.CustomEventError;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BaseAction {

    public static interface Callback {
        public void onResult(
            String callback,
            JSONObject json,
            com.elderix.sdk.action.ScriptProvider.CachedObject ext);
    }

    /**
     * Stays null until setCallback is called; until then dispatch drops every result.
     */
    Callback callback = null;
    int providerId = 0;
    /**
     * True only when the constructor got non-null params and finished without throwing.
     */
    boolean initialized = false;
    String url;
    /**
     * Null when params lack a callback key. The listeners then skip filling the result but still
     * dispatch an empty object.
     */
    String callbackName;
    String dataString;
    JSONObject data;
    JSONObject ext;
    JSONObject inspector;
    HttpTaskRunner.JsonCallback providerListenerField = null;
    VastParser.VastCallback vastListener = null;
    HttpTaskRunner providerListener = null;
    private EventDispatcher tracker = null;

    public abstract void run();

    public BaseAction(ActionParams params) {
        // With null params every field keeps its default and initialized stays false.
        if(params == null) {
            Logger.logWarning("[Error] Action params is null");
            return;
        }
        try {
            providerId = params.getProviderId();
            tracker = params.getTracker();
            // Without a params object, only providerId and tracker are set, yet initialized still
            // becomes true.
            if (params.getParams() != null) {
                JSONObject json = params.getParams();
                // optString with no default yields an empty string for a missing url, unlike
                // callback and dataString, which default to null.
                url = json.optString("url");
                callbackName = json.optString("callback", null);
                dataString = json.optString("dataString", null);
                data = json.optJSONObject("data");
                ext = json.optJSONObject("ext");
                inspector = json.optJSONObject("inspector");
            }
            initialized = true;
        } catch (Throwable t) {
            ErrorReporter.reportError(
                tracker,
                t
            );

        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Wraps a string as {"value": value}; on any failure the error is reported and a possibly
     * empty object is returned.
     */
    private JSONObject wrapValue(String value) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("value", value);
        } catch (Throwable t) {
            ErrorReporter.reportError(
                tracker,
                t
            );
        }
        return ret;
    }

    /**
     * Adds result {"value":"OK"} and copies this action's ext when present; a null ret is ignored.
     */
    void putSuccess(JSONObject ret) {
        if (ret == null) return;
        try {
            ret.put("result", wrapValue("OK"));
            if (ext != null) {
                ret.put("ext", ext);
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(
                tracker,
                t
            );
        }
    }

    /**
     * Same shape as putSuccess with FAIL, plus a top-level error holding the code as a string, so
     * 404 becomes "error":{"value":"404"}.
     */
    void putFailure(JSONObject ret, int errcode) {
        if (ret == null) return;
        try {
            ret.put("result", wrapValue("FAIL"));
            ret.put("error", wrapValue(String.valueOf(errcode)));
            if (ext != null) {
                ret.put("ext", ext);
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(
                tracker,
                t
            );
        }
    }

    /**
     * The ext argument is a cached object for the callback, not the JSON ext field; both listener
     * factories pass null.
     */
    void dispatch(JSONObject result, com.elderix.sdk.action.ScriptProvider.CachedObject ext) {
        if (callback != null) {
            callback.onResult(callbackName, result, ext);
        }
    }

    /**
     * Runs putFailure first, because the nested error object below is stored inside the result
     * object that putFailure creates. If result is missing, or ive is null, the throw lands in the
     * catch.
     */
    void putError(JSONObject ret, CustomEventError ive) {
        if (ret == null) return;
        try {
            putFailure(ret, ive.getErrorCode());
            JSONObject errobj = new JSONObject();
            errobj.put("code", ive.getErrorCode());
            errobj.put("detail_code", ive.getDetailCode());
            String description = ive.getDescription();
            if (!StringUtils.isEmpty(description)) {
                // keep at most 50 characters of the description
                if (description.length() > 50)
                    description = description.substring(0, 50);
                // Encoding happens after truncation, so the stored text can exceed 50 characters,
                // since characters outside the unreserved set expand to %XX sequences.
                description = URLEncoder.encode(description,
                    "UTF-8");
                errobj.put("description", description);
            } else {
                // The description key is written in both branches, so readers can rely on it being
                // present.
                errobj.put("description", "");
            }
            JSONObject result = ret.getJSONObject("result");
            result.put("error", errobj);
        } catch (Throwable t) {
            ErrorReporter.reportError(
                tracker,
                t
            );
        }
    }

    /**
     * Each call builds a fresh listener that reads this action's fields when it fires.
     */
    HttpTaskRunner.JsonCallback createProviderListener() {
        return new HttpTaskRunner.JsonCallback() {

            @Override
            public void onError(int errorCode) {
                if (AppConfig.developMode) {
                    Logger.logWarning(
                        "Provider [%d] end getting ad list : Error(%d)",
                        providerId, errorCode);
                }
                // When callbackName is null this stays empty but is still dispatched.
                JSONObject ad = new JSONObject();
                if (callbackName != null) {
                    try {
                        putFailure(ad, errorCode);
                    } catch (Throwable t) {
                        ErrorReporter.reportError(
                            tracker,
                            t
                        );
                    }
                }
                dispatch(ad, (com.elderix.sdk.action.ScriptProvider.CachedObject)null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (AppConfig.developMode) {
                    try {
                        Logger.logDebug(
                            String.format(Locale.ENGLISH,
                                "Provider [%d] end http (POST) : \n%s",
                                providerId, response.toString()));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                JSONObject ret = new JSONObject();
                if (callbackName != null) {
                    try {
                        // The raw response goes under data, and putSuccess then adds result and,
                        // if present, ext.
                        ret.put("data", response);
                        putSuccess(ret);
                    } catch (Throwable t) {
                        ErrorReporter.reportError(
                            tracker,
                            t
                        );
                    }
                }
                dispatch(ret, (com.elderix.sdk.action.ScriptProvider.CachedObject) null);
            }

        };
    }

    /**
     * Follows the pattern of createProviderListener for VAST responses.
     */
    VastParser.VastCallback createVastListener() {
        return new VastParser.VastCallback() {

            @Override
            public void onError(int errorCode, JSONObject vastJson) {
                if (AppConfig.developMode) {
                    Logger.logWarning(
                        "Provider [%d] end http (VAST) : Error (%d)\n",
                        providerId, errorCode);
                }
                JSONObject ret = new JSONObject();
                if (callbackName != null) {
                    try {
                        // A null parse result is replaced so that data is present even on failure.
                        if (vastJson == null)
                            vastJson = new JSONObject();
                        ret.put("data", vastJson);
                        putFailure(ret, errorCode);
                    } catch (Throwable t) {
                        ErrorReporter.reportError(
                            tracker,
                            t
                        );
                    }
                }
                dispatch(ret, (com.elderix.sdk.action.ScriptProvider.CachedObject) null);
            }

            @Override
            public void onSuccess(JSONObject vastJson, String rawVast) {
                if (AppConfig.developMode) {
                    try {
                        Logger.logDebug(
                            String.format(Locale.ENGLISH,
                                "Provider [%d] end http (VAST) : \n%s",
                                providerId, vastJson.toString()));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                JSONObject ret = new JSONObject();
                if (callbackName != null) {
                    try {
                        ret.put("data", vastJson);
                        // The raw VAST text is kept beside the parsed JSON; org.json put with a
                        // null value leaves no rawVAST key.
                        ret.put("rawVAST", rawVast);
                        putSuccess(ret);
                    } catch (Throwable t) {
                        ErrorReporter.reportError(
                            tracker,
                            t
                        );
                    }
                }
                dispatch(ret, (com.elderix.sdk.action.ScriptProvider.CachedObject)null);
            }

        };
    }
}
