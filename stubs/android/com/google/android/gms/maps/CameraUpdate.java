// Plain stand-in for the Google Maps Android API, not the real library: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	public final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
