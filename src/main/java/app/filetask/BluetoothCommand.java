package app.filetask;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

/**
 * Bluetooth on and off. A device without Bluetooth stays off; where the system no longer lets apps
 * switch it, the Bluetooth settings open instead.
 */
public class BluetoothCommand extends ToggleCommand {
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BroadcastReceiver receiver;

    public BluetoothCommand(Context c) {
        super(c);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
        if (receiver != null) {
            return;
        }
        context.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                listener.onStateChanged(BluetoothCommand.this, getStatus(), state);
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public boolean isEnabled() {
        active = adapter != null && adapter.isEnabled();
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (adapter == null) {
            return;
        }
        boolean done;
        try {
            done = enabled ? adapter.enable() : adapter.disable();
        } catch (SecurityException e) {
            done = false;
        }
        if (!done) {
            context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getKey() {
        return "bluetooth";
    }

    @Override
    public void toggle() {
        setEnabled(!isEnabled());
    }
}
