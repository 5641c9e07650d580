/*
 * Requests a single location fix from whichever of the GPS and network providers are enabled and
 * passes the first fix to the caller's LocationResult. If no fix arrives within 20000 ms, a Timer
 * runs GetLastLocation instead, which stops the updates and returns the last known location,
 * preferring GPS over network, or null. getLocation must run first, because it sets lm, timer and
 * locationResult, which both the listener and the task read.
 */
package it.seltevex.eq.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Prima posizione da GPS o rete, restituita con LocationResult.gotLocation; dopo 20 secondi senza
 * posizione restituisce l'ultima nota, o null. Il timeout arriva dal thread del Timer.
 */
public class MyLocation {
	Timer timer;
	LocationManager lm;
	LocationResult locationResult;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;

	/**
	 * Returns false and registers nothing when neither provider is enabled. Otherwise it registers
	 * the same listener on each enabled provider with zero minimum time and distance, so the first
	 * update from either provider ends the wait.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// nessun provider attivo: il chiamante gestisce il fallimento
		if (!gpsEnabled && !networkEnabled)
			return false;

		if (gpsEnabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		if (networkEnabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		timer = new Timer();
		timer.schedule(new GetLastLocation(), 20000);
		return true;
	}

	LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The pending timeout is cancelled before anything else so that GetLastLocation does
			// not also deliver a result. removeUpdates(this) then detaches the listener from both
			// providers at once.
			timer.cancel();
			lm.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			lm.removeUpdates(listener);
			Location location = null;
			// GPS is tried first; the network fix is read only if GPS gave none.
			if (gpsEnabled)
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null && networkEnabled)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationResult.gotLocation(location);
		}
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
