/*
 * Builds a fixed, ordered list of tile keys once at construction. Some slots depend on the device
 * camera feature, the camera permission and the search setting. Keys are turned into tiles through
 * a TileFactory, which caches them.
 */
package app.filetask;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TileListProvider implements ItemProvider {
    private List<String> tileKeys = new ArrayList();
    private TileFactory tileFactory = new TileFactory(com.dianxinos.lazyswipe.SwipeApp.getInstance().getContext());
    private Context context = com.dianxinos.lazyswipe.SwipeApp.getInstance().getContext();

    public TileListProvider() {
        initTileKeys();
    }

    private void initTileKeys() {
        this.tileKeys.add("screen_rotation");
        this.tileKeys.add("wifi");
        this.tileKeys.add("mobile_data");
        if (this.tileFactory.hasCamera()) {
            // With a camera feature, a system image-capture app puts the camera tile in this slot;
            // otherwise bluetooth takes it.
            if (TextUtils.isEmpty(TileFactory.findCameraPackage(this.context))) {
                this.tileKeys.add("bluetooth");
            } else {
                this.tileKeys.add("camera");
            }
            // Flashlight appears only when this app holds the camera permission; otherwise gps
            // takes the slot.
            if (this.tileFactory.hasCameraPermission()) {
                this.tileKeys.add("flashlight");
            } else {
                this.tileKeys.add("gps");
            }
        } else {
            this.tileKeys.add("bluetooth");
            this.tileKeys.add("gps");
        }
        // The search tile replaces the sound tile when search is enabled, so the list stays at
        // nine keys either way.
        if (AppSettings.getInstance().isSearchEnabled()) {
            this.tileKeys.add("search");
        } else {
            this.tileKeys.add("sound");
        }
        this.tileKeys.add("brightness");
        this.tileKeys.add("air_plane");
        this.tileKeys.add("swipe_setting");
    }

    public List<ContentItem> loadItems() {
        ArrayList items = new ArrayList();
        int i = 0;
        // Each load asks the factory again. After the first load the factory returns its cached
        // tiles, so the same objects come back.
        while (i < this.tileKeys.size()) {
            ContentItem tile = this.tileFactory.getTile(this.tileKeys.get(i));
            if (tile != null) {
                items.add(tile);
            }
            i += 1;
        }
        return items;
    }

    public List<String> getTileKeys() {
        return this.tileKeys;
    }
}
