package app.filetask;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad source config: the app's properties and audience segments the network scripts read, the
 * networks, and the units listed for each network.
 * JSON: {"last_updated": 5, "app": {...}, "segments": [...], "providers": [AdNetwork...],
 * "units": [{"provider_id": 1, ...}]}.
 */
public class AdSourceConfig {
    public long lastUpdated;
    public JSONObject commonConfig;
    public JSONArray scriptConfig;
    public SparseArray<AdNetwork> sources = new SparseArray<AdNetwork>();
    public SparseArray<List<UnitCandidate>> unitsBySource = new SparseArray<List<UnitCandidate>>();

    /**
     * Returns null when the JSON has no "providers" array or a network fails to parse.
     */
    public static AdSourceConfig parse(JSONObject json) throws Exception {
        JSONArray providers = json.optJSONArray("providers");
        if (providers == null) {
            return null;
        }
        AdSourceConfig config = new AdSourceConfig();
        config.lastUpdated = json.optLong("last_updated", 0);
        config.commonConfig = json.optJSONObject("app") != null ? json.getJSONObject("app") : new JSONObject();
        config.scriptConfig = json.optJSONArray("segments") != null ? json.getJSONArray("segments") : new JSONArray();
        for (int i = 0; i < providers.length(); i++) {
            AdNetwork network = AdNetwork.parse(providers.getJSONObject(i));
            config.sources.put(network.id, network);
            config.unitsBySource.put(network.id, new LinkedList<UnitCandidate>());
        }
        JSONArray units = json.optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            List<UnitCandidate> list = config.unitsBySource.get(unit.optInt("provider_id", -1));
            if (list != null) {
                list.add(new UnitCandidate(unit));
            }
        }
        return config;
    }
}
