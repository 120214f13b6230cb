package app.filetask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remote config read from one JSON object. Subclasses take their fields in parseJson, after
 * calling super, and give their defaults in reset.
 */
public class BaseConfig {

	/**
	 * The config's entries, for configs made of items (the scene configs fill it).
	 */
	public List<Object> items = new ArrayList<Object>();

	public void reset() {
		items.clear();
	}

	public void parseJson(JSONObject json) throws JSONException {
	}
}
