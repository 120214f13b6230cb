/*
 * Info item reporting used memory as a percentage, computed from AdHelper.getMemoryInfo on each
 * call to getPercent; refresh does nothing and no change notifications are sent.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lemon.sweetcandy.R;

public class MemoryInfoItem extends InfoItem {

    public MemoryInfoItem(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getKey() {
        return InfoItemManager.KEY_MEMORY;
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getPercent() {
        int percent = 0;
        // Expects index 0 to be available and index 1 to be total, in the same unit.
        int[] data = AdHelper.getMemoryInfo();
        int availableSpace = data[0];
        int totalSpace = data[1];
        // A zero total yields 0 instead of dividing by zero; otherwise integer math truncates,
        // e.g. 1500 free of 4000 gives 2500*100/4000 = 62.
        if (totalSpace != 0) {
            int usedPercent = (int) ((totalSpace - availableSpace) * 100 / totalSpace);
            percent = usedPercent;
            if (LockScreenLog.DEBUG) {
                float used = (float) (totalSpace - availableSpace) / 1024f;
                float total = (float) totalSpace / 1024f;
                LockScreenLog.log("InfoArea", "UsedMemory:" + used + " TotalMemory:" + total + " Percent:" + usedPercent);
            }
        }
        return percent;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.info_aree_memory_title);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
