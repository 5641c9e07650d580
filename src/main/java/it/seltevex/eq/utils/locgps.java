/*
 * Finds the device position with GPS first and the network provider as fallback, writing the fix
 * to Dati.whereIam and telling the client Handler hand 21 on a fix or 22 on failure. Two timer
 * threads bound the wait: timegps sends 3 to mHandler after 15 seconds to switch to the network,
 * and time sends 2 to end the search. localizzagps must be called before the other methods, since
 * it sets locationManager and mHandler.
 */
package it.seltevex.eq.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;

public class locgps implements LocationListener {
	Handler mHandler;
	LocationManager locationManager;
	Context c = null;
	public Handler hand;
	timer time;
	timer timegps = null;
	boolean gps = true;
	
	public void localizzagps(Context context, Handler h, boolean useGps) {
		hand = h;
		c = context;
		gps = useGps;
		locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		// Message 2 comes from the network timer or from a fix; it stops both timers and reports
		// 22 only if Dati.whereIam is still null.
		mHandler = new Handler() {
            public void handleMessage(Message msg) {
            	Logger.log("locgps --- msg.what = "+msg.what);
            	switch(msg.what) {
	            case 2:
	            	if(timegps != null && timegps.isAlive() && !timegps.isInterrupted()) {
						timegps.ferma();
					}

	            	fermaTimer();
	            	
		            if(Dati.whereIam == null)
		            	stopForError();
	            	break;
	            case 3:   //SCATTATO IL TIMEOUT GPS, SI PASSA ALLA RETE
	            	localizzawifi();
	            	break;
            	}
            }
        };

		if(gps) {
			// The timer is created even when GPS is disabled but is started only when updates are
			// requested. A locator started again stops its earlier GPS timer first, so only one
			// timeout is pending.
			if (timegps != null)
				timegps.ferma();
			timegps = new timer(mHandler, 3);
			
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				localizzawifi();
			} else {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				timegps.start();
			}
		} else {
			localizzawifi();
		}
	}
	
	public void localizzawifi() {
		Logger.log("locgps --- localizzawifi");
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Logger.log("locgps --- locNetwork disabilitata");
			// Without the network provider there is no fallback left, so the client gets 22 at
			// once.
			hand.sendEmptyMessage(22);
		} else {
			Logger.log("locgps --- locNetwork ABILITATA => TIME.START");
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

			// A previous network timer still running is stopped so only one can end the search.
			if (time != null && time.isAlive()) {
				time.ferma();
				time = null;
			}
			time = new timer(mHandler, 2);
			time.start();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Location updates keep arriving until ferma removes them, so 21 may be sent more than
		// once.
		if (updateWithNewLocation(location) == 0) {
			hand.sendEmptyMessage(21);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Passing null stores nothing and sends nothing, so a disabled provider is left to the
		// timers.
		updateWithNewLocation(null);
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	private int updateWithNewLocation(Location location) {
		int result = 1;
		if (location != null) {
			// Message 2 ends the pending timeouts once mHandler handles it.
			mHandler.sendEmptyMessage(2);
			
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			
			Logger.log("position find = ("+geoLat+","+geoLng+")");
			
			// Coordinates become microdegrees by truncation, e.g. longitude 9.25 gives 9250000.
			Dati.whereIam = new GeoPoint((int)(geoLat * 1E6), (int)(geoLng * 1E6));
			result = 0;
		}
		return result;
	}
	
	public void ferma() {
		if (locationManager != null)
			locationManager.removeUpdates(this);

		if (timegps != null && timegps.isAlive() && !timegps.isInterrupted()) {
			timegps.ferma();
		}
		
		fermaTimer();
	}
	
	/**
	 * Only later messages 21 and 22 go to the new handler; the search keeps running.
	 */
	public void changeHandler(Handler h) {
		Logger.log("CHANGE HANDLER IN locgps");
		hand = h;
	}
	
	public void fermaTimer() {
		if (time != null && time.isAlive() && !time.isInterrupted()) {
			time.ferma();
		}
	}
	
	public void stopForError() {
		hand.sendEmptyMessage(22);
	}
}
