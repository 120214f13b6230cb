/*
 * Runs the inherited scene scheduler whenever the system reports low battery. onStart registers a
 * receiver on the application object. Each broadcast stamps the current charge percentage onto
 * every queued action as the "battery" extra and then calls start.
 */
package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

public class LowBatteryScene extends SceneScheduler {
    private BatteryReceiver batteryReceiver = new BatteryReceiver();

    public LowBatteryScene(int sceneType) {
        super(sceneType);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        FexApplication.getInstance().registerReceiver(batteryReceiver, filter);
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Converts the raw level to a percentage of the reported scale, e.g. level 30 on scale
            // 200 gives 15; a missing scale falls back to 100.
            level = level * 100 / scale;

            AppLog.d("========LowBattery " + level);
            for (SceneActionItem item : actions) {
                item.putExtra("battery", level);
            }
            start();
        }
    }
}
