package app.filetask;

/**
 * The remote configs the app reads, by slot id; each id names its file on the config server.
 */
public class AdSlot {

	public static final String MESSAGE_BOX = "message_box";
	public static final String THIRD_APP_ICON = "third_app_icon";
	public static final String OPEN_RECOMMEND = "open_recommend";
	public static final String DELETE_FILE = "delete_file";
	public static final String CLASSIFY_SORT = "classify_sort";
	public static final String SAMPLING_DATA_SWITCH = "sampling_data_switch";
	public static final String FLOAT_VIEW_CONFIG = "float_view_config";
	public static final String APP_INFO = "app_info";
}
