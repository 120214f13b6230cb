package app.filetask;

import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.action.ScriptProvider;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

/**
 * Loads an ad from a partner network's adapter (a custom event) for a network's script. The
 * action names the ad type and the adapter class; once the adapter has loaded, the script's
 * callback gets the ad's JSON and the loaded event, which the profile it builds then takes over.
 */
public class CustomEventAction extends BaseAction {
    private final ActionParams params;

    public CustomEventAction(ActionParams params) {
        super(params);
        this.params = params;
    }

    @Override
    public void run() {
        CustomEventParams eventParams = new CustomEventParams();
        eventParams.setContext(params.getContext());
        eventParams.setHandler(new Handler(Looper.getMainLooper()));
        eventParams.setPlacement(params.getCallback());
        eventParams.setServerExtras(params.getExt());
        eventParams.setLocalExtras(params.getData());
        eventParams.setCacheEnabled(params.isEnabled());
        final BaseCustomEvent event = create(params.getUrl(), eventParams);
        if (event == null) {
            JSONObject ret = new JSONObject();
            putFailure(ret, 203);
            dispatch(ret, null);
            return;
        }
        event.setCallback(new BaseCustomEvent.Callback() {
            @Override
            public void onFailed(CustomEventError error) {
                JSONObject ret = new JSONObject();
                putError(ret, error);
                dispatch(ret, null);
                event.release();
            }

            @Override
            public void onLoaded(JSONObject adJson) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("data", adJson);
                } catch (Exception e) {
                    // the result still reports success without the ad's data
                }
                putSuccess(ret);
                dispatch(ret, new ScriptProvider.CachedObject() {
                    @Override
                    public Object getValue() {
                        return event;
                    }

                    @Override
                    public void release() {
                        event.release();
                    }
                });
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                event.failWithMessage("timeout");
            }
        }, params.getTimeout());
        event.loadAd();
    }

    /**
     * The event class for the ad type: NATIVE, INTERSTITIAL, REWARDED_VIDEO or IN_STREAM.
     */
    private static BaseCustomEvent create(String type, CustomEventParams eventParams) {
        if ("NATIVE".equalsIgnoreCase(type)) {
            return new NativeCustomEvent(eventParams);
        } else if ("INTERSTITIAL".equalsIgnoreCase(type)) {
            return new InterstitialCustomEvent(eventParams);
        } else if ("REWARDED_VIDEO".equalsIgnoreCase(type)) {
            return new RewardedVideoCustomEvent(eventParams);
        } else if ("IN_STREAM".equalsIgnoreCase(type)) {
            return new InStreamCustomEvent(eventParams);
        }
        return null;
    }
}
