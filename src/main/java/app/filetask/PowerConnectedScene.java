/*
 * Triggers the inherited scene scheduler each time a charger is connected. onStart registers a
 * receiver for the power-connected broadcast on the application object. Each broadcast just calls
 * start, which runs the queued actions or reports false to the callback if a round is already
 * running.
 */
package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

public class PowerConnectedScene extends SceneScheduler {
    private PowerReceiver powerReceiver = new PowerReceiver();

    public PowerConnectedScene(int sceneType) {
        super(sceneType);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        FexApplication.getInstance().registerReceiver(powerReceiver, filter);
    }

    private class PowerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.d("========PowerChange");
            start();
        }
    }
}
