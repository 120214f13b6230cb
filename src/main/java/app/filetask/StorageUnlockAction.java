/*
 * Adds storage-specific gates to the ad unlock flow: after the base checks pass, it reads the
 * path, group and category bound to the scene and turns them into a type label and a group label.
 * A scene is rejected for an empty path or group, an excluded category, a path outside the
 * qualifying area, or a group whose label cannot be found.
 */
package app.filetask;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.SizeFormatter;

public class StorageUnlockAction extends AdUnlockAction {
    /**
     * Both labels are set together, and only when resolveLabels succeeds.
     */
    private String typeLabel;
    private String groupLabel;

    public StorageUnlockAction(int sceneCode, int sceneId) {
        super(sceneCode, sceneId);
    }

    private boolean resolveLabels() {
        String path = bindable.getString("path","");
        String groupName = bindable.getString("groupName","");
        // -1 is the default for a missing category, and 100 is rejected along with it.
        long categoryLong = bindable.getInt("category",-1);
        boolean isLog = bindable.getBoolean("isLogPath",false);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(groupName) || categoryLong == -1 || categoryLong == 100) {
            return false;
        }
        // The cast assumes this action is bound to a PermissionLockConfig; the base canShow has
        // already ruled out a null config.
        PermissionLockConfig config = (PermissionLockConfig) this.config;
        if (config.isPermitted()) {
            String normalize = SizeFormatter.normalizePath(path);
            if (TextUtils.isEmpty(normalize)) {
                return false;
            }
            // With permission granted, a path qualifies if its normalized form starts with
            // /android/data/ in any letter case, or if it is a log path; without permission, only
            // log paths qualify.
            boolean needPermission = normalize.toLowerCase().startsWith("/android/data/");
            if (!needPermission && !isLog) {
                return false;
            }
        } else {
            if (!isLog) {
                return false;
            }
        }
        String[] values = FexApplication.getInstance().getResources().getStringArray(R.array.id_string_res);
        String lockTypeLabel = null;
        String lockPackageNameLabel = null;
        // Categories map to fixed entries of the resource array, category 4 only while the config
        // is enabled, and 5 maps to a separate string; any other value rejects. For example,
        // category 2 takes entry 3.
        switch ((int) categoryLong) {
            case 6:
                lockTypeLabel = values[5];
                break;
            case 3:
                lockTypeLabel = values[4];
                break;
            case 1:
                lockTypeLabel = values[1];
                break;
            case 2:
                lockTypeLabel = values[3];
                break;
            case 4:
                if (config.isEnabled()) {
                    lockTypeLabel = values[2];
                } else {
                    return false;
                }
                break;
            case 5:
                lockTypeLabel = FexApplication.getInstance().getResources().getString(R.string.file_manager);
                break;
            default:
                return false;
        }
        if ("DCIM".equals(groupName)) {
            lockPackageNameLabel = FexApplication.getInstance().getResources().getString(R.string.sm_transfer_category_photos);
        } else if ("Screenshots".equals(groupName)) {
            lockPackageNameLabel = FexApplication.getInstance().getResources().getString(R.string.sequence_file_screenshots);
        } else if ("Download".equals(groupName)) {
            lockPackageNameLabel = FexApplication.getInstance().getResources().getString(R.string.sequence_file_downloads);
        } else if ("Backups".equals(groupName)) {
            lockPackageNameLabel = FexApplication.getInstance().getResources().getString(R.string.sm_transfer_category_backups);
        } else if ("SDCards".equals(groupName)) {
            lockPackageNameLabel = FexApplication.getInstance().getResources().getString(R.string.sequence_file_sdcard);
        } else {
            // A group without a built-in label is treated as a package name; if no such package is
            // installed, the exception rejects the scene.
            try {
                PackageManager pm =  FexApplication.getInstance().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(groupName, 0);
                ApplicationInfo appInfo = pi.applicationInfo;
                lockPackageNameLabel = appInfo.loadLabel(FexApplication.getInstance().getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        typeLabel = lockTypeLabel;
        groupLabel = lockPackageNameLabel;
        return true;
    }
    @Override
    public boolean canShow() {
        // Labels are resolved only after every base check passes, so a rejected scene never reads
        // the bound values.
        boolean parentResult = super.canShow();
        if (parentResult) {
            return resolveLabels();
        } else {
            return false;
        }
    }

    @Override
    protected void showAd() {
        super.showAd();
    }

}
