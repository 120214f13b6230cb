/*
 * Watches the platform Wi-Fi radio state and reports it to a WifiStateListener as this module's
 * own integer codes. register and unregister attach and detach a receiver on the given context,
 * and dispatchWifiState converts the state extra of each WIFI_STATE_CHANGED broadcast into a code.
 * setWifiEnabled also reports a code as soon as the platform accepts a request, before any
 * broadcast confirms it.
 */
package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * WiFi状态的变化监控，可用于注册变化通知接收器
 */
public class WifiStateMonitor {
    private WifiManager wifiManager;
    private IntentFilter filter;
    private Context context;
    private WifiStateListener listener = null;
    /**
     * 系统广播接收器
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Of the three actions in the filter, only this one leads to a callback. Supplicant
            // and network state broadcasts arrive but produce nothing.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                dispatchWifiState(wifiState);
            }
        }
    };

    public WifiStateMonitor(Context context, WifiStateListener listener) {
        this.context = context;
        // The listener must be non-null, because every dispatch calls it without a check.
        this.listener = listener;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    // 将系统的WiFi状态转换为本模块的状态码
    private void dispatchWifiState(int code) {
        // For example, WIFI_STATE_ENABLED gives 3. WIFI_STATE_UNKNOWN, which is also the value
        // used when the extra is missing, gives 6, as does any other unlisted value.
        switch (code) {
            case WifiManager.WIFI_STATE_DISABLING:
                listener.onWifiState(4);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                listener.onWifiState(5);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                listener.onWifiState(2);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                listener.onWifiState(3);
                break;
            default:
                listener.onWifiState(6);
        }
    }

    public void register() {
        context.registerReceiver(stateReceiver, filter);
    }

    public boolean setWifiEnabled(boolean enabled) {
        try {
            // An accepted request reports 1 when enabling and 4 when disabling. The later
            // broadcast then reports the settled state, for example 3 once Wi-Fi is enabled. A
            // false return or any exception gives false and no callback.
            if (wifiManager.setWifiEnabled(enabled)) {
                if (enabled) {
                    listener.onWifiState(1);
                } else {
                    listener.onWifiState(4);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void unregister() {
        context.unregisterReceiver(stateReceiver);
    }

    public interface WifiStateListener {
        /**
         * WiFi状态变化通知
         * @param code 状态码
         */
        void onWifiState(int code);
    }


}
