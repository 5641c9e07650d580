/*
 * Shows a map route from the device's current position to the destination passed in the intent.
 * onResume takes the position from Dati.whereIam, or else starts or rebinds a shared locgps
 * search, whose result arrives on mHandler as 21 or 22. A known position moves the camera and
 * starts calcolaPercorso, which downloads the path on a worker thread and reports to uiCallback.
 * finitoCalcoloPercorso then draws both markers and the route. progDialog is shared by both steps
 * and is dismissed by whichever handler ends each one.
 */
package it.seltevex.eq.driveme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import it.seltevex.eq.R;
import it.seltevex.eq.followme.PathDownloader;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.locgps;

import java.util.ArrayList;

public class DriveMeMapActivity extends FragmentActivity implements
		OnMarkerClickListener {
	@SuppressWarnings("deprecation")
	GeoPoint posFrom = null;
	@SuppressWarnings("deprecation")
	GeoPoint posTo = null;
	TextView label;
	Handler mHandler;
	private GoogleMap mMap;

	private PathDownloader pathDownloader;
	private ProgressDialog progDialog;
	@SuppressWarnings("deprecation")
	private ArrayList<GeoPoint> pathPoints = null;

	Button btnList;


	/**
	 * Runs on the main thread and receives the worker thread's result: 0 draws the route and -1
	 * shows an error.
	 */
	private Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				finitoCalcoloPercorso();
			} else if (msg.what == -1) {
				progDialog.dismiss();
				Toast.makeText(getBaseContext(),
						"Impossibile calcolare il percorso!", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drivememap);
		Intent intent = getIntent();
		int lat = intent.getIntExtra("lat", 0);
		int lon = intent.getIntExtra("lon", 0);
		// Zero in either coordinate is read as missing, so a destination on the equator or prime
		// meridian leaves posTo null and getPath throws, so no route is computed.
		if (lat != 0 && lon != 0) {
			posTo = new GeoPoint(lat, lon);
		}

		setUpMapIfNeeded();

		label = (TextView) findViewById(R.id.titolo);
		// setUpMapIfNeeded must run first so that mMap is set before the listener is attached.
		mMap.setOnMarkerClickListener(this);
		btnList = (Button) findViewById(R.id.switchView);

		// Receives locgps results: 21 means Dati.whereIam holds a fix and 22 means failure. Both
		// cases stop and drop the shared locgps so the next checkLocation starts a fresh search,
		// and both close the locating dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 21:
					Dati.errorLocation = false;
					if (Dati.local != null) {
						Dati.local.ferma();
						Dati.local = null;
					}
					// Dismissed before updateWithNewLocation, because calcolaPercorso replaces
					// progDialog with a new dialog.
					progDialog.dismiss();
					updateWithNewLocation(Dati.whereIam);
					break;

				case 22:
					Dati.errorLocation = true;
					if (Dati.local != null) {
						Dati.local.ferma();
						Dati.local = null;
					}
					progDialog.dismiss();
					// errore nel gps
					Toast.makeText(getBaseContext(),
							"Errore nella localizzazione.", Toast.LENGTH_LONG)
							.show();

					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// Called on every resume, so returning to the screen with a known position re-centres the
		// camera and recomputes the route.
		checkLocation();
		super.onResume();
	}

	public void checkLocation() {
		// While Dati.errorLocation is set, no search is started here; within this class only case
		// 21 of mHandler clears it.
		if (Dati.errorLocation) {
			Toast.makeText(getBaseContext(),
					"Errore nella localizzazione.", Toast.LENGTH_LONG).show();
		} else {
			if (Dati.whereIam != null) {
				updateWithNewLocation(Dati.whereIam);
			} else {
				// lunga
				progDialog = ProgressDialog.show(this, "",
						"Localizzazione in corso...", true, false);
				if (Dati.local != null) {
					// gia' in corso, update handler
					Dati.local.changeHandler(mHandler);
				} else {
					Dati.whereIam = null;
					Dati.local = new locgps();
					Dati.local.localizzagps(this, mHandler, true);
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void updateWithNewLocation(GeoPoint location) {
		if (location != null) {
			posFrom = location;
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(posFrom.getLatitudeE6() / 1E6,
							posFrom.getLongitudeE6() / 1E6)).zoom(12)
					.bearing(0).tilt(30).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			calcolaPercorso();
		}
	}

	public void calcolaPercorso() {
		// The path is reset and the map cleared so markers and lines from an earlier route are not
		// left behind.
		pathPoints = null;
		mMap.clear();

		progDialog = ProgressDialog.show(this, "", "Calcolo percorso...", true,
				false);
		Thread thrd = new Thread() {
			public void run() {
				try {
					DriveMeMapActivity.this.pathDownloader = new PathDownloader();
					DriveMeMapActivity.this.pathPoints = PathDownloader
							.getPath(DriveMeMapActivity.this.getBaseContext(),
									posFrom, posTo);
					// Success posts what 0; if getPath throws, what -1 closes the dialog with a message.
					DriveMeMapActivity.this.uiCallback.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
					DriveMeMapActivity.this.uiCallback.sendEmptyMessage(-1);
				}
			}
		};
		thrd.start();
	}

	@SuppressWarnings("deprecation")
	private void finitoCalcoloPercorso() {
		progDialog.dismiss();

		MarkerOptions markOpt = new MarkerOptions();
		markOpt.position(new LatLng(posFrom.getLatitudeE6() / 1E6, posFrom
				.getLongitudeE6() / 1E6));
		markOpt.title("Posizione attuale");
		markOpt.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.marker_me));
		mMap.addMarker(markOpt);

		// aggiungo destinazione
		MarkerOptions markOpt1 = new MarkerOptions();
		markOpt1.position(new LatLng(posTo.getLatitudeE6() / 1E6, posTo
				.getLongitudeE6() / 1E6));
		markOpt1.title("Destinazione");
		markOpt1.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.marker_green));
		mMap.addMarker(markOpt1);

		// Each pair of consecutive points becomes its own two-point polyline, so 4 points give 3
		// segments.
		if (pathPoints != null && pathPoints.size() > 1) {
			// polyline disegno percorso
			for (int i = 0; i < pathPoints.size() - 1; i++) {

				mMap.addPolyline(new PolylineOptions().add(
						new LatLng(pathPoints.get(i).getLatitudeE6() / 1E6,
								pathPoints.get(i).getLongitudeE6() / 1E6),

						new LatLng(pathPoints.get(i + 1).getLatitudeE6() / 1E6,
								pathPoints.get(i + 1).getLongitudeE6() / 1E6))
						.width(8).color(Color.BLUE));
			}
			if (pathDownloader != null)
				label.setText(pathDownloader.getDistance());

		} else if (pathPoints != null && pathPoints.size() == 0) {
			Toast.makeText(getBaseContext(), "Nessun risultato trovato!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getBaseContext(),
					"Impossibile calcolare il percorso!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map skips its default camera move and info
		// window.
		return true;
	}

	private void setUpMapIfNeeded() {
		// The map is looked up only once; later calls keep the existing mMap and its settings.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapDrive)).getMap();
			mMap.clear();
			mMap.getUiSettings().setCompassEnabled(false);
		}
	}

	public void dismissMap(View v) {
		// Takes a View so it can serve as a click handler; it only performs the normal back
		// navigation.
		onBackPressed();
	}
}
