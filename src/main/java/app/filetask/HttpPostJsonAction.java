package app.filetask;

import org.json.JSONObject;

/**
 * Posts the action's "data" for a network's script and hands the JSON reply to its callback.
 */
public class HttpPostJsonAction extends BaseAction {

    public HttpPostJsonAction(ActionParams params) {
        super(params);
        providerListener = params != null ? params.getProvider() : null;
    }

    @Override
    public void run() {
        providerListener.postJson(url, data != null ? data : new JSONObject(), createProviderListener());
    }
}
