package com.brireria.memo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the upload SyncAdapter for the system sync manager (action android.content.SyncAdapter).
 * One adapter serves every bind; it gets the Application, which SyncAdapter casts to AWSMemo.
 */
public class SyncService extends Service {
	private static final Object lock = new Object();
	private static SyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			if (syncAdapter == null)
				syncAdapter = new SyncAdapter(getApplicationContext());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
