/*
 * Builds the three actions offered while the file explorer is in paste mode. Each action is keyed
 * by the same name in itemKeys and menuItems, and each runs against the FileExplorerActivity
 * passed to the constructor.
 */
package app.filetask;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;

import java.util.Hashtable;

/**
 * Pasting action menu items.
 *
 */
public class PasteActionMenu extends MenuBase {
    private FileExplorerActivity activity;


    public PasteActionMenu(FileExplorerActivity list) {
        activity = list;
        // These keys are exactly the ones buildMenuItems puts into menuItems.
        itemKeys = new String[]{"paste", "new", "cancel"};
        buildMenuItems();
    }


    public void buildMenuItems() {
        // A fresh table on each call, so rebuilding replaces the items instead of adding to them.
        menuItems = new Hashtable<String, ListMenuItem>();
        ListMenuItem item = new ListMenuItem(R.drawable.paste,
                activity.getString(R.string.menu_pref_paste));
        menuItems.put("paste", item.applyClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The checks run in order: an empty clipboard shows a message, a target that
                // cannot take the paste shows a toast, and only otherwise are the items pasted.
                if (!activity.hasClipboardItems()) {
                    activity.showMessage(R.string.operation_no_clipboard);
                } else if (!activity.canPasteHere()) {
                    // as the right drawer's Paste: not into a copied folder, and paste mode stays
                    activity.showToast(R.string.path_sdcard_cannot_copy_no);
                } else {
                    // After pasting, the clipboard is cleared, the current page (if there is one)
                    // leaves select mode, and paste mode ends.
                    activity.pasteItems(activity.getClipboardItems());
                    activity.clearClipboard();

                    BaseDevicePage module = activity.getCurrentPage();
                    if (module != null) {
                        module.setSelectMode(false);
                    }

                    activity.exitPasteMode();
                }
                return true;
            }
        }));

        item = new ListMenuItem(R.drawable.paste_new,
                activity.getString(R.string.menu_pref_paste_new));
        menuItems.put("new", item.applyClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Passes the current path to createNew; paste mode is not ended here.
                activity.createNew(activity.getCurrentPath(), true);
                return true;
            }
        }));

        item = new ListMenuItem(R.drawable.cancel,
                activity.getString(R.string.menu_pref_paste_cancel));
        menuItems.put("cancel", item.applyClickListener(new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Ends paste mode without pasting. Each listener returns true to mark the click as
                // handled.
                activity.exitPasteMode();
                return true;
            }
        }));
    }
}
