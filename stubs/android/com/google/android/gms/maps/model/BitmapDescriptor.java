// Plain stand-in for the Google Maps Android API, not the real library: only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	/** The drawable resource id it was made from. */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
