/*
 * On every broadcast it receives, starts I2WAPI's background fetch, passing the application
 * context instead of the receiver's context.
 */
package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        I2WAPI.triggerBackgroundFetch(context.getApplicationContext());
    }
}
