// Plain stand-in for the Google Maps Android API, not the real library: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps what it is given: markers, polylines, the last camera position and the marker-click listener. */
public class GoogleMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	/** Position of the last animateCamera, null before the first. */
	public CameraPosition cameraPosition;
	public OnMarkerClickListener onMarkerClickListener;
	public final UiSettings uiSettings = new UiSettings();

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * Set at once; the Maps API animates over time.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public PolylineOptions addPolyline(PolylineOptions options) {
		polylines.add(options);
		return options;
	}
}
