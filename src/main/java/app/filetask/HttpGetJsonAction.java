package app.filetask;

/**
 * Fetches JSON for a network's script: GET url + dataString; the script's callback gets
 * {"data": response, "result": {"value": "OK"}} or the failure.
 */
public class HttpGetJsonAction extends BaseAction {

    public HttpGetJsonAction(ActionParams params) {
        super(params);
        providerListener = params != null ? params.getProvider() : null;
    }

    @Override
    public void run() {
        providerListener.fetchJson(url, dataString, createProviderListener());
    }
}
