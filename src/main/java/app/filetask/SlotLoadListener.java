package app.filetask;

/**
 * Told when the config of a slot (an AdSlot id) has loaded.
 */
public interface SlotLoadListener {

	public void onLoaded(String slotID, BaseConfig config);
}
