/*
 * Shows a map with the user's current position and one saved position, and draws a route from the
 * first to the second. Fixes are requested from the shared locator in Dati.local, which is given a
 * Handler; code 21 is handled as a fix now held in Dati.whereIam and 22 as a failure. Route
 * downloads run on a worker thread and report to mHandler with 0, meaning pathPoints is ready, or
 * -1. The saved position persists in the MyPrefsFileEQ preferences as microdegree integers and is
 * mirrored in lastLocation. Each redraw clears the map and re-adds markers from lastLocation and
 * Dati.whereIam.
 */
package it.seltevex.eq.followme;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import it.seltevex.eq.R;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.locgps;

import java.util.ArrayList;

public class FollowMeActivity extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener {

    /**
     * Set once by setUpMapIfNeeded, which onCreate calls before any other use of the map.
     */
    private GoogleMap mMap;

    /**
     * Container around the map fragment, invalidated after a route is drawn.
     */
    private View mapContainer;
    TextView testo;
    Button btnCalcola;
    Button btnSalva;
    /**
     * Created by initMyLocation only when locating is allowed; it stays null otherwise, and then
     * the route worker's 0 and -1 results are not delivered.
     */
    Handler mHandler;
    /**
     * Saved destination in degrees, or null when none has been saved; whether it is set decides if
     * the route button is shown.
     */
    LatLng lastLocation = null;

    private PathDownloader pathDownloader;
    /**
     * Written by the route worker before it posts 0 to mHandler and read afterwards on the
     * handler's thread, so the message hand-off orders the write and the read.
     */
    private ArrayList<GeoPoint> pathPoints = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followme);
        // The map must exist before the click listener is set and before the saved marker below is
        // added.
        setUpMapIfNeeded();
        mMap.setOnMarkerClickListener(this);

        // Both buttons and the status text start hidden; updateWithNewLocation reveals them once a
        // fix arrives.
        btnCalcola = (Button) findViewById(R.id.btncalcola);
        btnCalcola.setVisibility(View.GONE);
        btnSalva = (Button) findViewById(R.id.btnsalva);
        btnSalva.setVisibility(View.GONE);
        testo = (TextView) findViewById(R.id.testo);// recupero
        testo.setVisibility(View.GONE);// nascondo

        // controllo posizione iniziale
        SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
        // savePosition stores microdegree integers and -1 means not saved; for example a stored
        // 45464204 becomes 45.464204 degrees below.
        int lat = settings.getInt("latitude", -1);
        int lng = settings.getInt("longitude", -1);
        if (lat != -1 && lng != -1) {
            lastLocation = new LatLng(lat / 1E6,
                    lng / 1E6);
            MarkerOptions markOpt = new MarkerOptions();
            markOpt.position(lastLocation);
            markOpt.title("Posizione salvata");
            markOpt.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_green));
            mMap.addMarker(markOpt);
            Logger.log("LastLocation = " + lastLocation.latitude + "   "
                    + lastLocation.longitude);
        }

        // Runs after the saved marker is placed; a later fix redraws the map and re-adds that
        // marker from lastLocation.
        initMyLocation();

    }// Fine onCreate

    /**
     * Localizza mia posizione.
     */
    private void initMyLocation() {
        // ottengo preferenza avvisi iniziali
        SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
        // Unless this preference is true, no locating starts and mHandler stays null.
        boolean checkLocation = settings.getBoolean("checkLocation", false);
        if (!checkLocation) {
            Toast.makeText(
                    getBaseContext(),
                    "Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.",
                    Toast.LENGTH_LONG).show();
        } else {
            // Handler() binds to the looper of the creating thread, so every message it receives
            // runs on this activity's UI thread, where views may be changed. Each message first
            // hides the status text and re-enables the route button.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    testo.setVisibility(View.GONE);// nascondo
                    btnCalcola.setEnabled(true);// percorso scaricato o errore
                    switch (msg.what) {
                    // The route download failed on the worker thread.
                    case -1:// errore
                        testo.setVisibility(View.VISIBLE);
                        testo.setText("Impossibile calcolare il percorso");
                        break;
                    // The route download finished; pathPoints is drawn by finitoCalcoloPercorso.
                    case 0:
                        btnCalcola.setVisibility(View.VISIBLE);
                        finitoCalcoloPercorso();
                        break;
                    case 21:// gps ok
                        // Clearing Dati.local after stopping it means the next initMyLocation or
                        // calcolaPercorso call creates a new locator instead of reusing this one.
                        Dati.errorLocation = false;
                        if (Dati.local != null) {
                            Dati.local.ferma();// per fermare l'aggiornamento
                                               // della
                                               // localizzazione dopo il primo
                                               // colpo
                            Dati.local = null;
                        }

                        updateWithNewLocation(Dati.whereIam);
                        break;
                    case 22:// errore localizzazione gps
                        Dati.errorLocation = true;
                        if (Dati.local != null) {
                            Dati.local.ferma();
                            Dati.local = null;
                        }

                        Toast.makeText(getBaseContext(),
                                "Errore nella localizzazione.\nNuovo tentativo...",
                                Toast.LENGTH_LONG).show();
                        // Cleared before retrying so initMyLocation takes the locating path
                        // instead of its own error branch; each retry replaces mHandler.
                        Dati.errorLocation = false;
                        initMyLocation();
                        break;
                    }// switch
                }// handle
            };
            // controllo che non ci sia un errore di localizzazione
            if (Dati.errorLocation) {
                // A failure left from an earlier attempt is reported, cleared and retried once
                // through recursion; the cleared flag stops further recursion.
                Toast.makeText(getBaseContext(),
                        "Errore nella localizzazione.\nNuovo tentativo...",
                        Toast.LENGTH_LONG).show();
                Dati.errorLocation = false;
                initMyLocation();
            }// controllo che localizzazione GPS
             // non sia stata gia eseguita
            else if (Dati.whereIam != null) {
                // A fix already held in Dati.whereIam is reused without locating again.
                updateWithNewLocation(Dati.whereIam);
            } else {
                btnCalcola.setVisibility(View.GONE);
                testo.setText("Localizzazione in corso...");
                testo.setVisibility(View.VISIBLE);
                // localizzazione gps
                if (Dati.local != null) {

                    // An existing locator is pointed at this activity's new handler before it is
                    // asked to locate again.
                    Dati.local.changeHandler(mHandler);
                    Dati.local.localizzagps(FollowMeActivity.this, mHandler,
                            true);

                } else {
                    // nuova localizzazione
                    Dati.whereIam = null;
                    // Otherwise a new shared locator is created and kept in Dati.local so later
                    // calls can stop or reuse it.
                    Dati.local = new locgps();
                    Dati.local.localizzagps(FollowMeActivity.this, mHandler,
                            true);
                }

            }

        }
    }

    /**
     * Aggiornamento mia posiziona su mappa
     */
    private void updateWithNewLocation(GeoPoint location) {
        // A null location leaves the map and the controls unchanged.
        if (location != null) {

            // Clearing removes every marker and polyline, so the saved marker is re-added from
            // lastLocation.
            mMap.clear();
            // aggiungo il mark se c'e' destinazione
            if (lastLocation != null) {
                MarkerOptions markOpt = new MarkerOptions();
                markOpt.position(lastLocation);
                markOpt.title("Posizione salvata");
                markOpt.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.marker_green));
                mMap.addMarker(markOpt);
            }

            // The camera and marker use Dati.whereIam rather than the argument; every caller here
            // passes Dati.whereIam, so they agree. Microdegrees are divided by 1E6, e.g. 45464204
            // gives 45.464204.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(
                            Dati.whereIam.getLatitudeE6() / 1E6,
                            Dati.whereIam.getLongitudeE6() / 1E6))
                    .zoom(12).bearing(0).tilt(30).build();

            mMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            MarkerOptions markOpt = new MarkerOptions();
            markOpt.position(new LatLng(
                    Dati.whereIam.getLatitudeE6() / 1E6,
                    Dati.whereIam.getLongitudeE6() / 1E6));
            markOpt.title("Posizione attuale");
            markOpt.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_me));
            mMap.addMarker(markOpt);

            // The route button needs a saved destination; saving is offered whenever a fix exists.
            if (lastLocation != null) {
                btnCalcola.setVisibility(View.VISIBLE);
            }
            btnSalva.setVisibility(View.VISIBLE);
            testo.setVisibility(View.GONE);// nascondo
        }

    }

    /**
     * Stores the current fix as the saved destination; does nothing until Dati.whereIam is set.
     */
    public void savePosition(View target) {
        if (Dati.whereIam != null) {
            // The map is cleared first, so after saving only the saved marker is shown until the
            // next redraw.
            mMap.clear();
            int lat = Dati.whereIam.getLatitudeE6();
            int lng = Dati.whereIam.getLongitudeE6();
            SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
            // setto valori
            SharedPreferences.Editor editor = settings.edit();
            // Raw microdegree integers are stored so onCreate can rebuild the same point by
            // dividing by 1E6.
            editor.putInt("latitude", lat);
            editor.putInt("longitude", lng);
            // committo valori
            editor.commit();
            // aggiorno variabile
            lastLocation = new LatLng(
                    Dati.whereIam.getLatitudeE6() / 1E6,
                    Dati.whereIam.getLongitudeE6() / 1E6);
            // mostro messaggio
            MarkerOptions markOpt = new MarkerOptions();
            markOpt.position(lastLocation);
            markOpt.title("Posizione salvata");
            markOpt.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_green));
            mMap.addMarker(markOpt);
            Toast.makeText(getBaseContext(),
                    "Posizione corrente salvata!", Toast.LENGTH_SHORT).show();

            // With both a fix and a destination, route calculation becomes possible.
            btnCalcola.setVisibility(View.VISIBLE);

        }
    }// fine metodo savePosition del controller

    /**
     * Always takes a fresh fix before routing: Dati.whereIam is cleared and the locator reports to
     * calcPercHandler, which then starts the download.
     */
    public void calcolaPercorso(View target) {
        try {
            // Handles only the locator's codes 21 and 22; the route results go to mHandler
            // instead.
            final Handler calcPercHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 21:// gps ok
                        Dati.errorLocation = false;
                        if (Dati.local != null) {
                            Dati.local.ferma();// per fermare l'aggiornamento
                                               // della
                                               // localizzazione dopo il primo
                                               // colpo
                            Dati.local = null;
                            // controllo esistenza last location
                            if (Dati.whereIam == null || lastLocation == null) {
                                // ERRORE!!!
                            } else {
                                // The button stays disabled until mHandler receives the worker's 0
                                // or -1, whose handling re-enables it, so a second download cannot
                                // start meanwhile.
                                btnCalcola.setVisibility(View.GONE);
                                btnCalcola.setEnabled(false);// il ridisegno qui sotto lo rimostra
                                testo.setText("Calcolo percorso...");
                                testo.setVisibility(View.VISIBLE);
                                // The download runs off the UI thread; the saved point is
                                // converted back from degrees to microdegree integers for the
                                // request.
                                Thread thrd = new Thread() {
                                    public void run() {
                                        try {
                                            pathDownloader = new PathDownloader();

                                            pathPoints = PathDownloader.getPath(
                                                    FollowMeActivity.this
                                                            .getBaseContext(),
                                                    Dati.whereIam,
                                                    new GeoPoint(
                                                            (int) (lastLocation.latitude * 1E6),
                                                            (int) (lastLocation.longitude * 1E6)));
                                            // Results are posted to mHandler, not to
                                            // calcPercHandler; when mHandler is null nothing
                                            // reports the outcome.
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(0);

                                            }

                                        } catch (Exception e) {
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(-1);

                                            }

                                        }
                                    }// fine run
                                };
                                thrd.start();
                            }
                        }
                        // Runs on every fix message, even when no locator was active, redrawing
                        // the markers and showing the route button again.
                        updateWithNewLocation(Dati.whereIam);

                        break;
                    case 22:// errore localizzazione gps

                        // A failed fix restores the route button and hides the status text; unlike
                        // initMyLocation, no retry is made.
                        Dati.errorLocation = true;
                        if (Dati.local != null) {
                            Dati.local.ferma();
                            Dati.local = null;
                        }
                        btnCalcola.setVisibility(View.VISIBLE);
                        testo.setVisibility(View.GONE);

                        Toast.makeText(getBaseContext(),
                                "Errore nella localizzazione.",
                                Toast.LENGTH_LONG).show();

                        break;
                    }// switch
                }// handle
            };// fine calcPercHandler

            // localizza posizione adesso e poi calcola
            Dati.errorLocation = false;
            Dati.whereIam = null;
            btnCalcola.setVisibility(View.GONE);
            testo.setText("Localizzazione in corso...");
            testo.setVisibility(View.VISIBLE);
            // localizzazione gps
            if (Dati.local != null) {
                // A locator still running from initMyLocation is redirected to calcPercHandler, so
                // its next fix starts the route.
                Dati.local.changeHandler(calcPercHandler);
                Dati.local.localizzagps(FollowMeActivity.this, calcPercHandler,
                        true);

            } else {
                // nuova localizzazione
                Dati.whereIam = null;
                Dati.local = new locgps();
                Dati.local.localizzagps(FollowMeActivity.this, calcPercHandler,
                        true);
            }
            // fine localizza posizione adesso e poi calcola

        } catch (Exception e) {
            // Only exceptions thrown while setting up locating land here; failures inside the
            // handlers or the worker are handled there.
            Toast.makeText(getBaseContext(), "Errore nella localizzazione.",
                    Toast.LENGTH_LONG).show();

        }

    }// calcolaPercorso

    /**
     * Disegna su mappa percorso.
     */
    private void finitoCalcoloPercorso() {
        // Redraws from scratch: current position, destination, then the route as one segment per
        // pair of consecutive points.
        mMap.clear();

        // aggiungo il mark della posizione attuale
        MarkerOptions markOpt = new MarkerOptions();
        markOpt.position(new LatLng(
                Dati.whereIam.getLatitudeE6() / 1E6,
                Dati.whereIam.getLongitudeE6() / 1E6));
        markOpt.title("Posizione attuale");
        markOpt.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.marker_me));
        mMap.addMarker(markOpt);

        // aggiungo il mark della destinazione
        MarkerOptions markOpt1 = new MarkerOptions();
        markOpt1.position(new LatLng(lastLocation.latitude,
                lastLocation.longitude));
        markOpt1.title("Destinazione");
        markOpt1.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.marker_green));
        mMap.addMarker(markOpt1);

        // se trovato percorso lo disegno su mappa
        if (pathPoints != null && pathPoints.size() > 2) {
            // More than two points are drawn as size-1 two-point polylines of width 8; for example
            // 4 points give segments 0-1, 1-2 and 2-3.
            for (int i = 0; i < (pathPoints.size() - 1); i++) {

                mMap.addPolyline(new PolylineOptions()
                        .add(new LatLng(
                                pathPoints.get(i).getLatitudeE6() / 1E6,
                                pathPoints.get(i).getLongitudeE6() / 1E6),
                                new LatLng(
                                        pathPoints.get(i + 1)
                                                .getLatitudeE6() / 1E6,
                                        pathPoints.get(i + 1)
                                                .getLongitudeE6() / 1E6))
                        .width(8).color(Color.BLUE));

            }

        } else if (pathPoints != null && pathPoints.size() == 0) {
            // An empty list means no route was found.
            Toast.makeText(getBaseContext(), "Nessun risultato trovato!",
                    Toast.LENGTH_SHORT).show();
        } else if (pathPoints != null && pathPoints.size() < 3) {
            // One or two points count as already at the destination.
            Toast.makeText(getBaseContext(), "Sei già a destinazione!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when pathPoints is null.
            Toast.makeText(getBaseContext(), "Errore nel calcolo del percorso!",
                    Toast.LENGTH_SHORT).show();
        }

        // Requests a redraw of the container that holds the map.
        mapContainer.invalidate();

    }

    /**
     * Obtains the map from the SupportMapFragment the first time it is
     * needed and prepares it.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapFollow)).getMap();

            // Runs only on first setup: the map starts empty and without the compass.
            mMap.clear();
            mMap.getUiSettings().setCompassEnabled(false);

            // The container is looked up together with the map, so both are set before any route
            // is drawn.
            mapContainer = (RelativeLayout) findViewById(R.id.mapFollowContainer);
        }
    }

    /**
     * Returning true consumes marker taps, so the Maps default of centering on the marker and
     * opening its info window does not happen.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

}
