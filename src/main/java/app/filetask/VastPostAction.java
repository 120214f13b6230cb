package app.filetask;

/**
 * Parses VAST XML the script already holds ("dataString"); wrappers in it are fetched from url on.
 */
public class VastPostAction extends BaseAction {

    public VastPostAction(ActionParams params) {
        super(params);
        providerListener = params != null ? params.getProvider() : null;
    }

    @Override
    public void run() {
        VastParser.loadVastWithXml(providerListener, url, inspector, createVastListener(), dataString);
    }
}
