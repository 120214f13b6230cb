package com.pelvorix.dlna.core;

import java.util.logging.Logger;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.protocol.async.SendingSearch;
import org.teleal.cling.registry.Registry;

/**
 * Control point that prints failures from execute and search instead of letting them reach the
 * caller or the executor thread.
 */
public class LoggingControlPoint extends ControlPointImpl {

	private static Logger log = Logger.getLogger(LoggingControlPoint.class
			.getName());

	public LoggingControlPoint(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, Registry registry) {
		super(configuration, protocolFactory, registry);
	}

	@Override
	public void execute(ActionCallback callback) {

		try {
			super.execute(callback);
		} catch (Throwable e) {
			e.printStackTrace();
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

	/**
	 * The search runs on the async protocol executor, with mxSeconds passed through unchanged. The
	 * cast assumes the created search protocol is Runnable. Errors are caught inside the task, so
	 * the executor never sees them.
	 */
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
