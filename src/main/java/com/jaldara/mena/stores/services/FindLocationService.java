package com.jaldara.mena.stores.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jaldara.mena.StarbucksApplication;

import app.util.LocationTracker;

/**
 * Find the location of the user.
 *
 */
public class FindLocationService extends Service {

	private final long intervalMillis = 1000;

	@Override
	public IBinder onBind(Intent intent) {
		// this service does not support binding, so ignore
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final LocationTracker locationTracker = new LocationTracker(
				StarbucksApplication.appContext);
		// The work runs on its own thread because fetchLocation sleeps, so onStartCommand returns
		// at once.
		new Thread() {
			@Override
			public void run() {
				FindLocationService.this.fetchLocation(locationTracker);
			}
		}.start();
		// If the process is killed, the system does not restart this service; only a new start
		// request runs it again.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Starts the tracker, waits briefly and reports the last known location,
	 * or that none is available.
	 */
	private void fetchLocation(LocationTracker locationTracker) {
		locationTracker.start();
		// wait for geo-location to snap
		try {
			// An interrupt cuts the wait short and the last location is read anyway, so it may
			// still be null.
			Thread.sleep(intervalMillis);
		} catch (InterruptedException ignore) {
		}
		// check the location
		final Location loc = locationTracker.getLastLocation();
		// Code 2 carries no object; code 1 below carries the Location in obj.
		if (loc == null) {
			this.handler.sendEmptyMessage(2);
			return;
		}
		StarbucksApplication.postEvent(6, 4, loc);
		Message message = new Message();
		message.what = 1;
		message.obj = loc;
		this.handler.sendMessage(message);
		stopSelf();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// location available
				break;
			case 2:
				// location not available
				break;
			}
		}
	};

}
