/*
 * Maps each known string key to a concrete tile and, for toggle tiles, a command built alongside
 * it. The factory registers itself as that command's listener. It also answers the device checks
 * used when choosing tiles: camera feature, system image-capture package, and this app's camera
 * permission.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Creates tiles by key and caches them. Any toggle state change triggers SwipeApp.getInstance().refresh().
 */
public class TileFactory implements ToggleCommand.OnStateChangeListener {
    private Context context;
    /**
     * Stored under tile.getKey() but looked up by the requested string, so a cache hit depends on
     * those two keys being equal.
     */
    private HashMap<Object, ContentItem> tileCache = new HashMap();

    public TileFactory(Context context) {
        this.context = context;
    }

    /**
     * Queries activities for the image-capture intent and reads each resolving package's install
     * flags. Returns null when the list is empty or no handler is a system app.
     */
    public static String findCameraPackage(Context context) {
        String cameraPackage = null;
        List activities = context.getPackageManager().queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
        PackageInfo packageInfo = null;
        for (int i = 0; i < activities.size(); i = i + 1) {
            String candidate = ((ResolveInfo) activities.get(i)).activityInfo.packageName;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(candidate, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // first system app that handles image capture
            if ((packageInfo != null) && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)) {
                cameraPackage = candidate;
                break;
            }
        }
        return cameraPackage;
    }

    /**
     * Camera, flashlight and search tiles have no command, so no listener is set for them. Keys
     * outside this list produce null.
     */
    private ContentItem createTile(String key) {
        ToggleCommand command = null;
        ContentItem tile;
        if (key.equals("air_plane")) {
            command = new AirplaneModeCommand(this.context);
            tile = new AirplaneModeTile(this.context, command);
        } else if (key.equals("bluetooth")) {
            command = new BluetoothCommand(this.context);
            tile = new BluetoothTile(this.context, command);
        } else if (key.equals("brightness")) {
            command = new BrightnessCommand(this.context);
            tile = new BrightnessTile(this.context, command);
        } else if (key.equals("mobile_data")) {
            command = new MobileDataCommand(this.context);
            tile = new MobileDataTile(this.context, command);
        } else if (key.equals("wifi")) {
            command = new WifiCommand(this.context);
            tile = new WifiTile(this.context, command);
        } else if (key.equals("sound")) {
            command = new SoundCommand(this.context);
            tile = new RingerModeTile(this.context, command);
        } else if (key.equals("gps")) {
            command = new GpsCommand(this.context);
            tile = new GpsTile(this.context, command);
        } else if (key.equals("camera")) {
            tile = new CameraContentItem(this.context);
        } else if (key.equals("screen_rotation")) {
            command = new RotationCommand(this.context);
            tile = new ScreenRotationTile(this.context, command);
        } else if (key.equals("swipe_setting")) {
            command = new SwipeSettingCommand(this.context);
            tile = new SwipeSettingsTile(this.context, command);
        } else if (key.equals("tool_box")) {
            command = new ToolboxCommand(this.context);
            tile = new ToolboxTile(this.context, command);
        } else if (key.equals("flashlight")) {
            tile = new FlashlightContentItem(this.context);
        } else if (key.equals("search")) {
            tile = new SearchContentItem(this.context);
        } else {
            tile = null;
        }
        // Only commands created here get this factory as their listener.
        if (command != null) {
            command.setListener(this);
        }
        return tile;
    }

    public ContentItem getTile(String key) {
        ContentItem tile = this.tileCache.get(key);
        if (tile == null) {
            tile = createTile(key);
            this.tileCache.put(tile.getKey(), tile);
        }
        return tile;
    }

    public void onStateChanged(ToggleCommand command, int state, int value) {
        com.dianxinos.lazyswipe.SwipeApp.getInstance().refresh();
    }

    /**
     * Checks the platform camera feature, not whether any camera app is installed.
     */
    public boolean hasCamera() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    /**
     * Checks whether this app's own package holds CAMERA.
     */
    public boolean hasCameraPermission() {
        String packageName = null;
        PackageManager packageManager = this.context.getPackageManager();
        try {
            // If this lookup throws, packageName stays null and the permission check below is
            // still made with it.
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            if (packageInfo == null) {
                return false;
            }
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Any result other than PERMISSION_GRANTED gives false.
        return packageManager.checkPermission("android.permission.CAMERA", packageName) == PackageManager.PERMISSION_GRANTED;
    }
}
