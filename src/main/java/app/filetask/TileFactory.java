package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Creates tiles by key and caches them. Any toggle state change triggers a.a().g().
 */
public class TileFactory implements ToggleCommand.OnStateChangeListener {
    private Context context;
    private HashMap<Object, ContentItem> tileCache = new HashMap();

    public TileFactory(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * Returns the first system app that handles image capture, or null if there is none.
     */
    public static String findCameraPackage(Context paramContext) {
        String str = null;
        List localList = paramContext.getPackageManager().queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), 0);
        PackageInfo localPackageInfo = null;
        for (int i = 0; i < localList.size(); i = i + 1) {
            String candidate = ((ResolveInfo) localList.get(i)).activityInfo.packageName;
            try {
                localPackageInfo = paramContext.getPackageManager().getPackageInfo(candidate, 0);
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            }
            // first system app that handles image capture
            if ((localPackageInfo != null) && ((localPackageInfo.applicationInfo.flags & 0x1) > 0)) {
                str = candidate;
                break;
            }
        }
        return str;
    }

    /**
     * Unknown keys give null. Camera, flashlight and search have no command, so they get no state
     * listener.
     */
    private ContentItem createTile(String paramString) {
        ToggleCommand localToggleCommand = null;
        ContentItem localContentItem;
        if (paramString.equals("air_plane")) {
            localToggleCommand = new AirplaneModeCommand(this.context);
            localContentItem = new AirplaneModeTile(this.context, localToggleCommand);
        } else if (paramString.equals("bluetooth")) {
            localToggleCommand = new BluetoothCommand(this.context);
            localContentItem = new BluetoothTile(this.context, localToggleCommand);
        } else if (paramString.equals("brightness")) {
            localToggleCommand = new BrightnessCommand(this.context);
            localContentItem = new BrightnessTile(this.context, localToggleCommand);
        } else if (paramString.equals("mobile_data")) {
            localToggleCommand = new MobileDataCommand(this.context);
            localContentItem = new MobileDataTile(this.context, localToggleCommand);
        } else if (paramString.equals("wifi")) {
            localToggleCommand = new WifiCommand(this.context);
            localContentItem = new WifiTile(this.context, localToggleCommand);
        } else if (paramString.equals("sound")) {
            localToggleCommand = new SoundCommand(this.context);
            localContentItem = new RingerModeTile(this.context, localToggleCommand);
        } else if (paramString.equals("gps")) {
            localToggleCommand = new GpsCommand(this.context);
            localContentItem = new GpsTile(this.context, localToggleCommand);
        } else if (paramString.equals("camera")) {
            localContentItem = new CameraContentItem(this.context);
        } else if (paramString.equals("screen_rotation")) {
            localToggleCommand = new RotationCommand(this.context);
            localContentItem = new ScreenRotationTile(this.context, localToggleCommand);
        } else if (paramString.equals("swipe_setting")) {
            localToggleCommand = new SwipeSettingCommand(this.context);
            localContentItem = new SwipeSettingsTile(this.context, localToggleCommand);
        } else if (paramString.equals("tool_box")) {
            localToggleCommand = new ToolboxCommand(this.context);
            localContentItem = new ToolboxTile(this.context, localToggleCommand);
        } else if (paramString.equals("flashlight")) {
            localContentItem = new FlashlightContentItem(this.context);
        } else if (paramString.equals("search")) {
            localContentItem = new SearchContentItem(this.context);
        } else {
            localContentItem = null;
        }
        if (localToggleCommand != null) {
            localToggleCommand.setListener(this);
        }
        return localContentItem;
    }

    /**
     * Looks up by the requested key but stores under getItemKey(). The key must be one createTile
     * knows, and the two must match for the cache to be reused.
     */
    public ContentItem getTile(String paramString) {
        ContentItem localContentItem2 = (ContentItem) this.tileCache.get(paramString);
        ContentItem localContentItem1 = localContentItem2;
        if (localContentItem2 == null) {
            localContentItem1 = createTile(paramString);
            this.tileCache.put(localContentItem1.getKey(), localContentItem1);
        }
        return localContentItem1;
    }

    public void onStateChanged(ToggleCommand paramToggleCommand, int paramInt1, int paramInt2) {
        com.dianxinos.lazyswipe.SwipeApp.getInstance().refresh();
    }

    public boolean hasCamera() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    /**
     * Checks whether this app's own package holds CAMERA; 0 is PERMISSION_GRANTED.
     */
    public boolean hasCameraPermission() {
        String str = null;
        PackageManager localPackageManager = this.context.getPackageManager();
        try {
            PackageInfo localPackageInfo = localPackageManager.getPackageInfo(this.context.getPackageName(), 0);
            if (localPackageInfo == null) {
                return false;
            }
            str = localPackageInfo.packageName;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        return localPackageManager.checkPermission("android.permission.CAMERA", str) == 0;
    }
}
