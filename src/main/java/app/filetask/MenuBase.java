package app.filetask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A fixed set of menu items built by the subclass into menuItems, shown in the order of itemKeys.
 */
public abstract class MenuBase {
    protected String[] itemKeys;
    protected Hashtable<String, ListMenuItem> menuItems;

    public abstract void buildMenuItems();

    // A key with no item is left out.
    public List<ListMenuItem> getMenuItems() {
        List<ListMenuItem> items = new ArrayList<ListMenuItem>();
        for (String key : this.itemKeys) {
            if (this.menuItems.containsKey(key)) {
                items.add(this.menuItems.get(key));
            }
        }
        return items;
    }
}
