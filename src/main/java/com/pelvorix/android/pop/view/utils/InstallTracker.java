package com.pelvorix.android.pop.view.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Package files waiting for the installed app of the same package to be removed: once the system
 * reports the removal, the file is handed to the installer.
 */
public class InstallTracker extends BroadcastReceiver {
   private final Context context;
   private final Map<String, String> pending = new HashMap<String, String>();

   public InstallTracker(Context context) {
      this.context = context;
   }

   public synchronized void addPendingInstall(String packageName, String path) {
      if (pending.isEmpty()) {
         IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
         filter.addDataScheme("package");
         context.registerReceiver(this, filter);
      }
      pending.put(packageName, path);
   }

   @Override
   public synchronized void onReceive(Context c, Intent intent) {
      String path = intent.getData() == null ? null : pending.remove(intent.getData().getSchemeSpecificPart());
      if (path != null) {
         ApkInstaller.installApk(context, path);
         if (pending.isEmpty()) {
            context.unregisterReceiver(this);
         }
      }
   }
}
