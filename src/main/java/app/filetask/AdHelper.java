package app.filetask;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Patterns;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Helpers of the lock screen: device figures, touch test, app start.
 */
public class AdHelper {

    /** Whether (x, y), in the view's own coordinates, lies inside it widened by slop. */
    public static boolean isPointInView(View view, int x, int y, int slop) {
        return x >= -slop && y >= -slop && x < view.getWidth() + slop && y < view.getHeight() + slop;
    }

    /** Starts the app of the package in a new task; does nothing when it has no launcher entry. */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** {available, total} memory in kB, from /proc/meminfo; zeros when it cannot be read. */
    public static int[] getMemoryInfo() {
        int[] info = new int[2];
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                if (parts[0].equals("MemAvailable:")) {
                    info[0] = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("MemTotal:")) {
                    info[1] = Integer.parseInt(parts[1]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return new int[2];
        }
        return info;
    }

    /** Used space of the external storage in percent. */
    public static int getSdCardPercent() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getTotalBytes();
        return total > 0 ? (int) ((total - stat.getAvailableBytes()) * 100 / total) : 0;
    }

    /** The first account name that is an email address, or null. */
    public static String getDefaultEmail(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            // no permission to read the accounts
        }
        return null;
    }
}
