package app.filetask;

/**
 * Loads a VAST document (following wrappers) for a network's script; its callback gets the
 * creative as JSON and the raw XML. "inspector" carries the script's VAST error callback.
 */
public class VastGetAction extends BaseAction {

    public VastGetAction(ActionParams params) {
        super(params);
        providerListener = params != null ? params.getProvider() : null;
    }

    @Override
    public void run() {
        VastParser.loadVast(providerListener, url, inspector, createVastListener());
    }
}
