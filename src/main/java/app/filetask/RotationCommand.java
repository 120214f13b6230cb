/*
 * Quick toggle for automatic screen rotation, stored as the accelerometer_rotation system setting
 * where 1 means on. Reads and writes go through PermissionChecker with the context's content
 * resolver. toggle flips the value directly when write-settings permission is held; otherwise it
 * requests that permission first and flips only once it is granted. Setting a listener registers a
 * content observer that reports later changes to the setting back to it.
 */
package app.filetask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.dianxinos.lazyswipe.SwipeApp;
import com.zenberix.runtime.PermissionChecker;
import com.zenberix.runtime.PermissionListener;
import com.zenberix.runtime.PermissionRequest;

public class RotationCommand extends ToggleCommand {

    private ContentResolver resolver;
    private RotationObserver observer;

    public RotationCommand(Context c) {
        super(c);
        resolver = context.getContentResolver();
        observer = new RotationObserver(new Handler());
    }


    @Override
    public void setListener(OnStateChangeListener l) {
        // The observer is registered before the listener is stored; onChange checks for a null
        // listener, so an early change is dropped rather than failing.
        observer.registerObserver();
        listener = l;
    }

    /**
     * 修改屏幕旋转状态
     */
    @Override
    public void setEnabled(boolean b) {
        PermissionChecker.putInt(context, resolver, "accelerometer_rotation", b ? 1 : 0);
    }

    /**
     * 获取当前屏幕旋转状态
     *
     * @return true-允许 false-不允许
     */
    @Override
    public boolean isEnabled() {
        // The default of 0 means a missing setting counts as rotation off.
        return 1 == PermissionChecker.getInt(context, resolver, "accelerometer_rotation", 0);
    }


    @Override
    public String getKey() {
        return "screen_rotation";
    }

    @Override
    public void toggle() {
        if (PermissionChecker.hasWriteSettingsPermission(context)) {
            setStateValue(isEnabled() ? 0 : 1);
        } else {
            // Marks the app as waiting for a permission result before the request is sent.
            SwipeApp.getInstance().setWaitingForPermission(true);
            PermissionRequest.RequestBuilder.create(context)
                    .addPermission("android.permission.WRITE_SETTINGS")
                    .request(new PermissionListener() {
                        @Override
                        public void onGranted() {
                            setStateValue(isEnabled() ? 0 : 1);
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
        }
    }

    /**
     * 屏幕旋转状态观察者
     */
    private class RotationObserver extends ContentObserver {
        RotationObserver(Handler handler) {
            super(handler);
        }

        void registerObserver() {
            Uri uri = PermissionChecker.getUriFor(context, "accelerometer_rotation");
            // Without a URI nothing is registered, so the listener never hears of changes.
            if (uri == null) {
                return;
            }
            resolver.registerContentObserver(uri, false, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (listener != null) {
                boolean isOpen = isEnabled();
                SwipeLog.debug("RotationCommand", "screen rotation is open:" + isOpen);
                int isOpenValue = isOpen ? 1 : 0;
                // State and value are both the same 0 or 1 read back from the setting.
                listener.onStateChanged(RotationCommand.this, isOpenValue, isOpenValue);
            }
        }
    }
}
