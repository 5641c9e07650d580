// Plain stand-in for the Google Maps Android API, not the real library: only the members this app calls.
package com.google.android.gms.maps.model;

public final class Marker {
	/** The options it was added with. */
	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}
}
