package app.filetask;

/**
 * Told each time an AdManager parsed its config; config is null when the content gave none.
 */
public interface ConfigListener {

	public void onConfig(BaseConfig config);
}
