package com.pelvorix.dlna.core;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.locks.Lock;

import org.jupnp.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;

/**
 * Router whose enable, disable and send calls print any Throwable rather than throw it. On
 * failure enable and disable return false, the stream send returns a null response, and
 * the datagram send returns normally. A lock failure is printed and rethrown as a RouterException.
 */
public class SafeRouter extends AndroidWifiSwitchableRouter {

	public SafeRouter(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, WifiManager wifiManager,
			ConnectivityManager connectivityManager) {
		super(configuration, protocolFactory, wifiManager, connectivityManager);
	}

	@Override
	public boolean disable() {

		try {
			return super.disable();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean enable() {

		try {
			return super.enable();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void lock(Lock lock) throws RouterException {
		try {
			super.lock(lock);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RouterException(e);
		}
	}

	@Override
	protected void lock(Lock lock, int waitTime) throws RouterException {

		try {
			super.lock(lock, waitTime);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RouterException(e);
		}
	}

	@Override
	public StreamResponseMessage send(StreamRequestMessage streamRequestMessage) {

		try {
			return super.send(streamRequestMessage);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void send(OutgoingDatagramMessage msg) {

		try {
			super.send(msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
