package com.pelvorix.android.scanner.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Keeps the file index up to date while the app runs: it follows the storage with a FileMonitor and
 * stays bound to FileScannerService, which scans everything once; a lost binding is made again.
 */
public class FileMonitorService extends Service {

	private FileMonitor monitor;
	private boolean binding = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ServiceConnection scannerConnection = new ScannerConnection();

	/**
	 * Binds again a few seconds after the scanner service went away.
	 */
	private class ScannerConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binding = false;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			handler.postDelayed(new BindRetryTask(FileMonitorService.this), 3000);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		monitor = new FileMonitor(this);
		monitor.start();
		new BindRetryTask(this).run();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	static void setBinding(FileMonitorService service, boolean binding) {
		service.binding = binding;
	}

	static ServiceConnection getScannerConnection(FileMonitorService service) {
		return service.scannerConnection;
	}
}
