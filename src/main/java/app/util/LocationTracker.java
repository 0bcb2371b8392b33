/*
 * Gets a one-shot location fix from the GPS and network providers. start takes a partial wake lock
 * and posts listener registration for each enabled provider. Each listener stores its provider's
 * first fix, sets hasNewFix and unregisters itself, which also releases the wake lock.
 * getLastLocation returns the better of the fresh fixes, or else the better of the providers' last
 * known locations, and selectBetter decides between two fixes by age and then accuracy.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.jaldara.mena.StarbucksApplication;

public class LocationTracker
{

	/**
	 * Set by a listener on each fix and cleared by getLastLocation, so fresh fixes are used only
	 * once.
	 */
	public boolean hasNewFix = false;

	private LocationManager locationManager;

	private ProviderListener gpsListener = new ProviderListener();
	private ProviderListener networkListener = new ProviderListener();

	private Location gpsLocation;
	private Location networkLocation;

	private PowerManager.WakeLock wakeLock;

	public LocationTracker(Context context)
	{

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Registration is posted to the handler, which is bound to the looper of the thread that
	 * created this object. Zero minimum time and distance ask for the first fix as soon as
	 * possible.
	 */
	private void requestUpdates()
	{
		acquireWakeLock();

		handler.post(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					// GPS
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
					// NETWORK
					if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
								networkListener);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	public void start()
	{
		requestUpdates();
	}

	/**
	 * Stale fields from an earlier call are replaced by the last known locations when no fresh fix
	 * exists. Listeners are then removed, and the result is null if neither provider has a
	 * location or anything throws.
	 */
	public Location getLastLocation()
	{
		Location loc = null;
		try
		{
			// if has new
			if (hasNewFix)
			{
				hasNewFix = false;
				// get from the fresh fixes
				Location freshLoc = pickBestLocation();
				if (freshLoc != null) { return freshLoc; }
			}

			gpsLocation = getLastKnown(LocationManager.GPS_PROVIDER);
			networkLocation = getLastKnown(LocationManager.NETWORK_PROVIDER);
			loc = pickBestLocation();

			removeUpdates(LocationManager.GPS_PROVIDER); // also releases
															// wakelock
			removeUpdates(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
		}
		return loc;
	}

	// returns the best available location
	private Location pickBestLocation()
	{

		// The GPS fix is passed as the newer candidate, so it wins ties only when it is both newer
		// and accurate enough.
		if (gpsLocation != null && networkLocation != null) { return selectBetter(gpsLocation, networkLocation); }

		if (gpsLocation != null) { return gpsLocation; }

		if (networkLocation != null) { return networkLocation; }

		return null;
	}

	// acquires a partial wakelock, releasing one an earlier start() still holds
	private void acquireWakeLock()
	{
		// Releasing first keeps a repeated start from leaving an earlier lock held.
		releaseWakeLock();
		try
		{
			PowerManager pm = (PowerManager) StarbucksApplication.appContext
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StarbucksLocationObserver");
			wakeLock.acquire();
		}
		catch (Exception e)
		{
		}
	}

	private void releaseWakeLock()
	{
		try
		{
			if (wakeLock != null && wakeLock.isHeld() == true)
			{
				wakeLock.release();
			}
		}
		catch (Exception e)
		{
		}
		wakeLock = null;
	}

	// picks the better of two fixes by age and accuracy
	protected Location selectBetter(Location newFix, Location lastFix)
	{

		if (lastFix == null) { return newFix; }

		// Fixes more than two minutes (120000 ms) apart are decided by age alone, before accuracy
		// is checked.
		long timeDelta = newFix.getTime() - lastFix.getTime();
		boolean muchNewer = timeDelta > 120000;
		boolean muchOlder = timeDelta < -120000;
		boolean isNewer = timeDelta > 0;

		// If the new location is more than two minutes newer, use it;
		// if it is more than two minutes older, keep the last one.
		if (muchNewer) { return newFix; }
		else if (muchOlder) { return lastFix; }

		// Accuracy values are radii in meters, so a smaller value is better. For example, new 50
		// and last 20 give 30, which is worse but within the 200 meter limit, so a newer fix still
		// wins. With equal accuracy and equal times, the last fix is kept.
		int accuracyDelta = (int) (newFix.getAccuracy() - lastFix.getAccuracy()); // positive
																					// when
																					// lastFix
																					// is
																					// better

		boolean isLessAccurate = accuracyDelta > 0;
		boolean tooMuchLessAccurate = accuracyDelta > 200; // 200 meters
		boolean isMoreAccurate = accuracyDelta < 0;

		// If the new location is more accurate, use the new location
		if (isMoreAccurate) { return newFix; }

		if (isNewer && !isLessAccurate) { return newFix; }
		else if (isNewer && !tooMuchLessAccurate) { return newFix; }

		return lastFix;
	}

	private void removeUpdates(final String provider)
	{
		handler.post(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					if (provider.equals(LocationManager.GPS_PROVIDER))
					{
						locationManager.removeUpdates(gpsListener);
					}
					else if (provider.equals(LocationManager.NETWORK_PROVIDER))
					{
						locationManager.removeUpdates(networkListener);
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		// The wake lock is released right away, while the posted removal runs later on the
		// handler's thread.
		releaseWakeLock();
	}

	private Location getLastKnown(String provider)
	{
		try
		{
			return locationManager.getLastKnownLocation(provider);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public class ProviderListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location)
		{
			try
			{

				// The flag is set before the provider check, so a fix from any other provider also
				// sets it without storing a location.
				hasNewFix = true;

				if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
				{
					gpsLocation = location;
				}
				else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
				{
					networkLocation = location;
				}

				// Unregistering after the first fix makes each provider deliver at most one fix
				// per start.
				removeUpdates(location.getProvider());
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}

	/**
	 * No messages are handled; this handler is used only to run the posted registration and
	 * removal tasks.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			}

		}
	};
}
