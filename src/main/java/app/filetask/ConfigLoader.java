package app.filetask;

import org.json.JSONObject;

/**
 * Parses config text into the config it was given: after parse, config is that config and valid
 * is true; after a failure or clear, config is null and valid false.
 */
public class ConfigLoader<T extends BaseConfig> {

	public T config;
	public boolean valid;

	private final T target;

	public ConfigLoader(T target) {
		this.target = target;
	}

	/**
	 * The config is reset to its defaults first, so keys the text lacks keep their defaults.
	 */
	public void parse(String text) throws Exception {
		clear();
		JSONObject json = new JSONObject(text);
		this.target.reset();
		this.target.parseJson(json);
		this.config = this.target;
		this.valid = true;
	}

	/**
	 * The config with its defaults only, as when no text could be read.
	 */
	public void applyDefaults() {
		this.target.reset();
		this.config = this.target;
	}

	public void clear() {
		this.config = null;
		this.valid = false;
	}

	@Override
	public String toString() {
		return "ConfigLoader{" + this.target.getClass().getSimpleName() + ", valid=" + this.valid + "}";
	}
}
