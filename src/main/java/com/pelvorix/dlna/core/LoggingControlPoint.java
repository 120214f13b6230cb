/*
 * Control point that prints any Throwable from action or subscription execution instead of
 * throwing it. It runs searches on the configuration's async protocol executor inside a wrapper
 * that prints failures.
 */
package com.pelvorix.dlna.core;

import java.util.concurrent.Future;
import java.util.logging.Logger;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPointImpl;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.async.SendingSearch;
import org.jupnp.registry.Registry;

public class LoggingControlPoint extends ControlPointImpl {

	private static Logger log = Logger.getLogger(LoggingControlPoint.class
			.getName());

	public LoggingControlPoint(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, Registry registry) {
		super(configuration, protocolFactory, registry);
	}

	@Override
	public Future execute(ActionCallback callback) {

		try {
			return super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void execute(SubscriptionCallback callback) {

		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void search(UpnpHeader searchType, int mxSeconds) {
		log.fine("Sending asynchronous search for: " + searchType.getString());
		final SendingSearch sendingSearch = getProtocolFactory()
				.createSendingSearch(searchType, mxSeconds);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					((Runnable) sendingSearch).run();
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		};

		getConfiguration().getAsyncProtocolExecutor().execute(runnable);

	}
}
