package com.pelvorix.android.scanner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Runs the full scan of the storage into the file index when it is created.
 */
public class FileScannerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ScanTaskLauncher.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
