package com.pelvorix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Wi-Fi and access point control of the device. The access point calls are hidden platform methods,
 * reached by reflection; where the platform lacks them they report failure (false or null).
 */
public class WifiHelper {

   private static WifiManager getWifiManager() {
      return (WifiManager) FexApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
   }

   private static Object invokeHidden(String name, Class<?>[] types, Object... args) {
      try {
         Method method = WifiManager.class.getMethod(name, types);
         return method.invoke(getWifiManager(), args);
      } catch (Exception e) {
         return null;
      }
   }

   public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
      Object result = invokeHidden("setWifiApEnabled", new Class<?>[] { WifiConfiguration.class, boolean.class },
            config, enabled);
      return Boolean.TRUE.equals(result);
   }

   public static void closeWifiAp() {
      setWifiApEnabled(getWifiApConfiguration(), false);
   }

   public static WifiConfiguration getWifiApConfiguration() {
      return (WifiConfiguration) invokeHidden("getWifiApConfiguration", new Class<?>[0]);
   }

   public static boolean isConnected() {
      ConnectivityManager connectivity = (ConnectivityManager) FexApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return info != null && info.isConnected();
   }

   /** The saved configuration of the network Wi-Fi is connected to, or null. */
   public static WifiConfiguration getCurrentConfiguration() {
      WifiManager wifiManager = getWifiManager();
      WifiInfo info = wifiManager.getConnectionInfo();
      List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
      if (info == null || configs == null) {
         return null;
      }
      for (WifiConfiguration config : configs) {
         if (config.networkId == info.getNetworkId()) {
            return config;
         }
      }
      return null;
   }

   public static void disconnect() {
      getWifiManager().disconnect();
   }

   /** Switches Wi-Fi on if needed and joins the network; disableOthers keeps it from roaming away. */
   public static boolean connect(WifiConfiguration config, boolean disableOthers) {
      WifiManager wifiManager = getWifiManager();
      if (!wifiManager.isWifiEnabled()) {
         wifiManager.setWifiEnabled(true);
      }
      int networkId = config.networkId >= 0 ? config.networkId : wifiManager.addNetwork(config);
      return networkId >= 0 && wifiManager.enableNetwork(networkId, disableOthers) && wifiManager.reconnect();
   }
}
