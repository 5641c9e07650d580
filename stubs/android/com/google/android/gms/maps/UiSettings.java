// Plain stand-in for the Google Maps Android API, not the real library: only the members this app calls.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean compassEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
