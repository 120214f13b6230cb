package com.pelvorix.android.ui.topclassify;

import android.text.TextUtils;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.BaseConfig;
import app.filetask.ConfigLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

/**
 * Ad manager for the CLASSIFY_SORT slot that parses that slot's JSON into ConfigData, a config
 * holding a string array read from the "sortarry" key. getInstance returns the instance registered
 * with MessageBoxManager, and getData exposes the last parsed result.
 */
public class ClassifyConfig extends AdManager {
	private ConfigData data;

	public ClassifyConfig() {
		super(AdSlot.CLASSIFY_SORT, true);
	}

	/**
	 * The cast throws ClassCastException if the manager registered for this slot is of another
	 * type.
	 */
	public static ClassifyConfig getInstance() {
		AdManager config = MessageBoxManager.getInstance().getAdManager(AdSlot.CLASSIFY_SORT);

		return (ClassifyConfig) config;
	}

	/**
	 * Returns null for empty JSON. A parse exception goes to onError, and data keeps its previous
	 * value whenever the loader yields no config.
	 */
	protected BaseConfig parseConfig(String pJson, int version, boolean isAdFree) {
		BaseConfig config = null;
		if (!TextUtils.isEmpty(pJson)) {
			ConfigLoader load = new ConfigLoader(new ConfigData());
			try {
				load.parse(pJson);
			} catch (Exception ex) {
				onError(ex);
			}
			if (load.config != null) {
				this.data = ((ConfigData) load.config);
				config = load.config;
			}
		}
		return config;
	}

	public ConfigData getData() {
		return this.data;
	}

	public class ConfigData extends BaseConfig {
		public String[] sortArray;

		@Override
		public void parseJson(JSONObject json) throws JSONException {
			super.parseJson(json);
			try {
				JSONArray arr = json.getJSONArray("sortarry");
				this.sortArray = new String[arr.length()];
				for (int i = 0; i < this.sortArray.length; i++)
					this.sortArray[i] = arr.optString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
