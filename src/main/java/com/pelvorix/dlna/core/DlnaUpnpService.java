/*
 * Android service hosting the UPnP stack that DlnaManager binds to. onCreate builds its own stack
 * from DlnaServiceConfiguration, a LoggingControlPoint and a SafeRouter, so failures in actions,
 * searches and routing are printed instead of escaping. The router's broadcast receiver is also
 * registered for connectivity broadcasts. onBind and onDestroy only add logging to the base
 * behaviour.
 */
package com.pelvorix.dlna.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import app.filetask.DlnaLog;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.ModelUtil;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

public class DlnaUpnpService extends AndroidUpnpServiceImpl {

	/**
	 * Used by onCreate below in place of the stock Android configuration.
	 */
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {

		return new DlnaServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {

		DlnaLog.info("DlnaUpnpService : onBind");

		return super.onBind(intent);
	}

	@Override
	public void onCreate() {

		DlnaLog.info("DlnaUpnpService : onCreate");

		try {

			final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// super.onCreate is not called, so this anonymous UpnpServiceImpl is the stack the
			// service runs.
			upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {

				@Override
				protected ControlPoint createControlPoint(
						ProtocolFactory protocolFactory, Registry registry) {
					return new LoggingControlPoint(getConfiguration(),
							protocolFactory, registry);
				}

				@Override
				protected Router createRouter(
						ProtocolFactory protocolFactory, Registry registry) {
					AndroidWifiSwitchableRouter router = DlnaUpnpService.this.createRouter(
							getConfiguration(), protocolFactory, wifiManager,
							connectivityManager);

					// The receiver is skipped when router creation failed, on an emulator, or when
					// the base class reports it is not listening for connectivity changes.
					if (router != null && !ModelUtil.ANDROID_EMULATOR
							&& isListeningForConnectivityChanges()) {
						registerReceiver(router.getBroadcastReceiver(),
								new IntentFilter(
										ConnectivityManager.CONNECTIVITY_ACTION));
					}

					return router;
				}
			};
		} catch (Throwable e) {
			// Any failure is printed and leaves upnpService unassigned.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if SafeRouter construction throws; the caller then registers no receiver and
	 * hands the null router to the stack.
	 */
	protected AndroidWifiSwitchableRouter createRouter(
			UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, WifiManager wifiManager,
			ConnectivityManager connectivityManager) {

		try {
			return new SafeRouter(configuration, protocolFactory, wifiManager,
					connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DlnaLog.info("DlnaUpnpService : onDestroy");
	}
}
