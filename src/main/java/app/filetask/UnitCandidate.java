package app.filetask;

import org.json.JSONObject;

/**
 * A unit the ad source config lists for a network, handed as is to the network's script.
 */
public class UnitCandidate {
    public JSONObject json;

    public UnitCandidate(JSONObject json) {
        this.json = json;
    }
}
