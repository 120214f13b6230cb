package app.filetask;

import org.json.JSONObject;

/**
 * A script's reply that asks for nothing: the script's callback, if it named one, gets an empty
 * result at once.
 */
public class NopAction extends BaseAction {

    public NopAction(ActionParams params) {
        super(params);
    }

    @Override
    public void run() {
        dispatch(new JSONObject(), null);
    }
}
