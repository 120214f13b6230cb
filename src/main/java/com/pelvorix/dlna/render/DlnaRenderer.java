/*
 * Singleton that publishes this device as a UPnP MediaRenderer. init stores the application
 * context, registers with DlnaManager and starts its engine; startEngine calls start on registered
 * callbacks once the service is bound. start builds the ConnectionManager, AVTransport and
 * RenderingControl services, the MediaPlayers they drive and the LocalDevice, then adds the device
 * to the registry. Two LastChange objects are shared between the services and the players, and a
 * background thread publishes their pending changes once a second. Setup can run repeatedly until
 * the device is added; after that start returns at once.
 */
package com.pelvorix.dlna.render;

import android.content.Context;
import android.content.res.Resources;

import com.pelvorix.dlna.core.BaseDlnaService;
import com.pelvorix.dlna.core.DlnaManager;
import com.pelvorix.dlna.render.player.RendererMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

import app.filetask.DlnaLog;
import app.filetask.NetworkHelper;

import org.jupnp.internal.compat.java.beans.PropertyChangeEvent;
import org.jupnp.internal.compat.java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.jupnp.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class DlnaRenderer extends BaseDlnaService implements
		PropertyChangeListener {

	private static volatile DlnaRenderer instance = null;

	private LocalDevice localDevice;
	private UpnpService upnpService;
	private Context context;

	private LocalServiceBinder serviceBinder;

	/**
	 * Shared by the AVTransport or RenderingControl implementation and by
	 * mediaPlayers.initPlayers, and flushed by the polling thread.
	 */
	private final LastChange avTransportChanges;
	private final LastChange renderingControlChanges;

	private LocalService<RenderConnectionManager> connectionManagerService;
	private LocalService<RenderAVTransportService> avTransportService;
	private LocalService<RenderRenderingControlService> renderingControlService;

	private ServiceManager<RenderConnectionManager> connectionManagerManager;
	private ServiceManager<RenderAVTransportService> avTransportManager;
	private ServiceManager<RenderRenderingControlService> renderingControlManager;

	protected MediaPlayers mediaPlayers;
	private NotifierThread pollingThread = null;

	/**
	 * Set only once the device is in the registry; until then each start retries the whole setup.
	 */
	private boolean initialized = false;

	public static DlnaRenderer getInstance() {

		if (instance == null) {

			synchronized (DlnaRenderer.class) {
				if (instance == null) {
					instance = new DlnaRenderer();
				}
			}

		}

		return instance;
	}

	private DlnaRenderer() {
		// Makes SAX parser lookups in this process use the XmlPull SAX2 driver, set before the
		// LastChange parsers are created.
		System.setProperty("org.xml.sax.driver",
				"org.xmlpull.v1.sax2.Driver");
		avTransportChanges = new LastChange(new AVTransportLastChangeParser());
		renderingControlChanges = new LastChange(
				new RenderingControlLastChangeParser());
	}

	/**
	 * Reads each service's UPnP metadata from its annotations and gives it a manager whose
	 * createServiceInstance builds the implementation. Those builders read the mediaPlayers field
	 * when they run, not when createServices runs, so players assigned afterwards are still used.
	 */
	private void createServices() {

		if (serviceBinder == null) {
			serviceBinder = new AnnotationLocalServiceBinder();
		}

		connectionManagerService = serviceBinder
				.read(RenderConnectionManager.class);

		connectionManagerManager = new DefaultServiceManager<RenderConnectionManager>(
				connectionManagerService) {
			protected RenderConnectionManager createService() {
				return new RenderConnectionManager();
			}

			@Override
			protected RenderConnectionManager createServiceInstance() {
				return createService();
			}
		};

		connectionManagerService.setManager(connectionManagerManager);

		avTransportService = serviceBinder.read(RenderAVTransportService.class);

		avTransportManager = new DefaultServiceManager<RenderAVTransportService>(
				avTransportService) {
			protected RenderAVTransportService createService() {
				return new RenderAVTransportService(avTransportChanges,
						mediaPlayers);
			}

			@Override
			protected RenderAVTransportService createServiceInstance() {
				return createService();
			}
		};

		avTransportService.setManager(avTransportManager);

		renderingControlService = serviceBinder
				.read(RenderRenderingControlService.class);

		renderingControlManager = new DefaultServiceManager<RenderRenderingControlService>(
				renderingControlService) {
			protected RenderRenderingControlService createService() {
				return new RenderRenderingControlService(
						renderingControlChanges, mediaPlayers);
			}

			@Override
			protected RenderRenderingControlService createServiceInstance() {
				return createService();
			}
		};

		renderingControlService.setManager(renderingControlManager);

	}

	/**
	 * Null until DlnaManager's service is bound.
	 */
	private UpnpService getUpnpService() {

		AndroidUpnpService upnpServiceObject = DlnaManager.getInstance()
				.getUpnpService();

		UpnpService upnp;

		if (upnpServiceObject != null) {
			upnp = upnpServiceObject.get();
			return upnp;
		}
		return null;
	}

	/**
	 * Returns 0 without a context, 1 when already initialized or after setup, and -1 if setup
	 * throws. Example: if the UPnP service is not yet available, setup still builds services and
	 * players but adds no device, returns 1 and leaves initialized false, so the next start tries
	 * again.
	 */
	private int startRenderer() {

		if (context == null) {
			DlnaLog.info("please init at first !!!");
			return 0;
		}

		if (initialized) {

			return 1;
		} else {

			try {

				if (upnpService == null) {
					upnpService = getUpnpService();
				}

				// Services are built once and reused by later calls, which the single LocalDevice
				// relies on.
				if (connectionManagerService == null
						|| avTransportService == null
						|| renderingControlService == null) {
					createServices();
				}

				// Unless setMediaPlayers supplied one first, this default player set is used, and
				// it only logs each started URI and its metadata.
				if (mediaPlayers == null) {
					mediaPlayers = new MediaPlayers() {

						@Override
						public void onPlayerStart(RendererMediaPlayer player) {

							String uri = player.getCurrentURI();

							String metaData = player.getCurrentURIMetaData();

							DlnaLog.info("play uri = " + uri + ", metaData = "
									+ metaData);

						}

					};
				}

				// Runs on every call that gets this far, so retries re-initialize the players with
				// the same LastChange objects.
				mediaPlayers.initPlayers(avTransportChanges,
						renderingControlChanges);

				String name = DlnaManager.getInstance().getDeviceName();

				ManufacturerDetails manufacturerDetails = new ManufacturerDetails(
						"Example Vendor", "http://vendor.example");

				ModelDetails modelDetails = new ModelDetails(
						"Sample Media Manager",
						"Sample Media Manager's DLNA Render on Android", "V1",
						"http://vendor.example");

				// The services take the first device built on them for good, so a later call
				// adds that same device once the service is there.
				if (localDevice == null)
				localDevice = new LocalDevice(
						new DeviceIdentity(NetworkHelper.getRendererUdn()),
						new UDADeviceType("MediaRenderer", 1),
						new DeviceDetails(name, manufacturerDetails,
								modelDetails), createIcon(),
						new LocalService[] { connectionManagerService,
								avTransportService, renderingControlService });

				if (upnpService != null) {
					upnpService.getRegistry().addDevice(localDevice);
					initialized = true;
				}

				// Runs before the polling thread starts; getImplementation here may be the first
				// call that builds the AVTransport and RenderingControl implementations.
				registerPropertyListeners();

				// Replaces any earlier polling thread, so retries do not leave old loops running
				// beyond their current pass.
				startPollingThread();

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			return 1;
		}

	}

	/**
	 * Loads the 48x48, 8-bit PNG from the app assets. Returns null when there is no context or the
	 * asset cannot be read.
	 */
	private Icon createIcon() {

		try {

			if (context == null) {
				return null;
			}

			InputStream in = context.getAssets().open(
							"device_icon.png");
			try {
				Icon icon = new Icon(
						"image/png",
						48,
						48,
						8,
						"device_icon.png",
						in);

				return icon;
			} finally {
				// Closed whether or not the Icon constructor succeeds.
				in.close();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Removing before adding keeps the renderer registered once as a listener however often
	 * startRenderer runs. Any exception is logged and the rest of the registration is skipped.
	 */
	private void registerPropertyListeners() {

		try {
			avTransportManager.getImplementation().getPropertyChangeSupport()
					.removePropertyChangeListener(this);
			avTransportManager.getImplementation().getPropertyChangeSupport()
					.addPropertyChangeListener(this);

			renderingControlManager.getImplementation().getPropertyChangeSupport()
					.removePropertyChangeListener(this);
			renderingControlManager.getImplementation().getPropertyChangeSupport()
					.addPropertyChangeListener(this);
		} catch (Exception e) {
			DlnaLog.error("registerPropertyListener throw exception");
		}
	}

	private void startPollingThread() {
		stopPollingThread();
		pollingThread = new NotifierThread();
		pollingThread.start();
	}

	/**
	 * Only flags the thread without interrupting it, so the thread finishes its current sleep
	 * before exiting.
	 */
	private void stopPollingThread() {

		if (pollingThread != null)

			pollingThread.stopRequested = true;

		pollingThread = null;
	}

	/****************************PUBLIC
	 * METHODS*************************************************************/

	public void init(Context context) {
		// The order matters: DlnaManager needs the context before startEngine. The callback is
		// added first so it is told when the bind completes, or started if the service is already
		// bound.
		this.context = context.getApplicationContext();
		DlnaManager.getInstance().init(this.context);
		DlnaManager.getInstance().addCallback(this);
		DlnaManager.getInstance().startEngine();
	}

	/**
	 * logic for player control
	 * 
	 * @param mediaPlayers
	 */
	public void setMediaPlayers(MediaPlayers mediaPlayers) {
		// startRenderer builds its default only when this field is null, so call this before start
		// to use a custom player set.
		this.mediaPlayers = mediaPlayers;
	}

	@Override
	public void start() {
		// The status code from startRenderer is discarded here.
		startRenderer();
	}

	@Override
	public void stop() {

	}

	/**
	 * Once a second, asks both service implementations to fire their accumulated LastChange
	 * events. Any exception, including an interrupt during the sleep, ends the loop.
	 */
	private class NotifierThread extends Thread {

		/**
		 * Volatile, so the flag set by stopPollingThread on another thread is seen by the loop.
		 */
		private volatile boolean stopRequested = false;

		@Override
		public void run() {

			try {

				while (!stopRequested) {
					// AVTransport changes.
					avTransportManager.getImplementation()
							.fireLastChange();

					// RenderingControl changes.
					renderingControlManager
							.getImplementation().fireLastChange();
					Thread.sleep(1000);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Logs each property change from the two services as its lowercased name and new value.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		DlnaLog.info("###" + event.getPropertyName().toLowerCase() + " "
				+ event.getNewValue().toString());
	}

}
