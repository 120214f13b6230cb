/*
 * Registers a receiver for connectivity-change broadcasts. On each broadcast it refreshes the
 * network helper's state, then has DlnaManager drop its known remote devices and search the
 * network again.
 */
package com.pelvorix.dlna.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.filetask.NetworkHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiver create(Context context) {

        ConnectivityReceiver receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkHelper.refreshNetwork(context, true);

        DlnaManager.getInstance().refresh();

    }
}
