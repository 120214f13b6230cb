/*
 * Process-wide holder of the info items shown in a row of three. getInstance builds the single
 * instance on first use with double-checked locking over a volatile field. getItems fills in
 * memory, battery and SD card items on first call if the list is empty. setItems replaces them
 * only with a list of exactly three, ignoring null.
 */
package app.filetask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InfoItemManager {
    private Context context;

    private List<InfoItem> items = new ArrayList<InfoItem>();

    public static final String KEY_MEMORY = "lsiam";
    public static final String KEY_SDCARD = "lsias";
    public static final String KEY_BATTERY = "lsiab";

    private final static int ROW_LEN = 3;

    private InfoItemManager(Context context){
        this.context = context;
    }

    private static volatile InfoItemManager instance;
    public static InfoItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoItemManager.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not keep an activity
                    // alive.
                    instance = new InfoItemManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public List<InfoItem> getItems() {
        synchronized (items) {
            if(items.isEmpty()){
                items.add(new MemoryInfoItem(context));
                items.add(new BatteryInfoItem(context));
                items.add(new SdCardInfoItem(context));
            }
        }
        // Returns the live list, not a copy.
        return items;
    }

    public void setItems(List<InfoItem> items) {
        synchronized (this.items) {
            if (items != null) {
                if (items.size() != ROW_LEN) {
                    throw new IllegalArgumentException(String.format("show info list size must be %s", ROW_LEN));
                }
                this.items.clear();
                this.items.addAll(items);
            }
        }
    }
}
