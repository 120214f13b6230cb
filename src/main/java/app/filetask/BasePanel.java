package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.Arrays;
import java.util.Map;

/**
 * A bar of menu items (its columns) for a page. The subclass makes its items once it knows its
 * activity (initActivity); setItemKeys picks the items shown and their order, updateItemStates
 * leaves only the items named enabled. A drop menu lists its items top to bottom.
 */
public abstract class BasePanel {

    protected final Context context;
    protected final boolean compact;
    protected final ToolbarMenu toolbar;
    private String[] itemKeys = new String[0];

    public BasePanel(Activity activity, boolean dropMenu) {
        this(activity, dropMenu, false);
    }

    public BasePanel(Activity activity, boolean dropMenu, boolean compact) {
        this.context = activity;
        this.compact = compact;
        initActivity();
        this.toolbar = new ToolbarMenu(activity, false);
        ((LinearLayout) this.toolbar.getView()).setOrientation(dropMenu ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    protected abstract void initActivity();

    protected abstract Map<String, ListMenuItem> getItemMap();

    public View getView() {
        return this.toolbar.getView();
    }

    /**
     * The colour of the items' icons.
     */
    protected void setColumnsRes(int colorRes) {
        this.toolbar.setTintColor(ThemeManager.getInstance().getColor(colorRes));
    }

    public String[] getItemKeys() {
        return this.itemKeys;
    }

    // A key with no item is left out.
    public void setItemKeys(String[] keys) {
        this.itemKeys = keys;
        this.toolbar.clearItems();
        Map<String, ListMenuItem> items = getItemMap();
        for (String key : keys) {
            ListMenuItem item = items.get(key);
            if (item != null) {
                this.toolbar.addItem(item);
                item.applyEnabled(item.isEnabled());
            }
        }
    }

    public void updateItemStates(String[] enabledKeys) {
        Map<String, ListMenuItem> items = getItemMap();
        for (String key : this.itemKeys) {
            if (items.containsKey(key)) {
                items.get(key).applyEnabled(Arrays.asList(enabledKeys).contains(key));
            }
        }
    }
}
