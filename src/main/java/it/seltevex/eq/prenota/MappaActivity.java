/*
 * Lets the user pick a pickup ("Parcheggio Ritiro") or return ("Parcheggio Consegna") parking,
 * shown either as map markers or as a list. onCreate reads the mode from the intent, then
 * creaElencoParcheggi builds the parking set from the shared Dati state. It keeps the parkings of
 * the selected city that allow the selected contract, copies availability flags onto them, and
 * groups parkings with identical coordinates into ParkingPoint objects. The choice can come from a
 * list tap, a single-parking marker dialog, the DialogParkPoint result or an augmented reality
 * result, and each path ends in finito, which stores the parking in Dati and finishes with
 * RESULT_OK. The location path instead finishes with result code 10 so the caller can open
 * augmented reality.
 */
package it.seltevex.eq.prenota;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import com.google.android.maps.GeoPoint;

import it.seltevex.eq.R;
import it.seltevex.eq.system.SystemService;
import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.system.model.SystemParkingAvailabilityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.MyLocation;
import it.seltevex.eq.utils.ParkingPoint;
import it.seltevex.eq.utils.XmlUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappaActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

	private GoogleMap	 				mMap;
	private ListView					listView;
	private String 						titolo = "";
	private ProgressDialog 				progDialog;
	private ArrayList<ParkingPoint>		parkingPoints = new ArrayList<ParkingPoint>();
	/**
	 * Parkings allowed for the current contract; onActivityResult searches it by name after
	 * DialogParkPoint closes.
	 */
	ArrayList<SystemParkingData> 		elencoParcheggi = new ArrayList<SystemParkingData>();
	/**
	 * 0 while the map is visible, 1 while the list is visible; switchView flips it.
	 */
	private int 						indexView = 0;
	/**
	 * Request codes that let onActivityResult tell an augmented reality result from a
	 * DialogParkPoint result.
	 */
	private static int					codeForAr = 101;
	private static int					codeParkingPoint = 102;
	Intent 			intent;
	boolean 		modRunningOneWay = false;
	/**
	 * Parallel to the list rows: row i of the SimpleAdapter is listAvailable.get(i), because
	 * createItems adds to both together.
	 */
	ArrayList<SystemParkingData>		listAvailable = new ArrayList<SystemParkingData>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mappa);

	    // The map must exist before the camera and markers below use mMap.
	    setUpMapIfNeeded();

		//controlla per nascondere bottone ar
		SharedPreferences prefs = getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		boolean checkLocation = prefs.getBoolean("checkLocation", false);
    	// The preference defaults to false when absent, so the augmented reality button stays
    	// hidden until location is enabled.
    	if(!checkLocation)	{
    		
    		Button ar = (Button) findViewById(R.id.arBtn);
    		ar.setVisibility(View.GONE);
    		
    	}
		
		//titolo
		intent = getIntent();
		Bundle extra = intent.getExtras();
		titolo = extra.getString("parcheggio");
		// Both titolo and modRunningOneWay must be set before creaElencoParcheggi, which branches
		// on them.
		modRunningOneWay = extra.getBoolean("modRunningOneWay", false);
		TextView tt = (TextView) findViewById(R.id.titolo);
		
		//riempi elenco parcheggi
		creaElencoParcheggi();
		
		// setta titolo
		tt.setText(titolo);

		// Zoom
		SystemParkingData park = Dati.favPark;
		// Without a favourite parking the camera centres on the first parking of the first point,
		// which relies on at least one allowed parking.
		if(park == null)	{
			park = parkingPoints.get(0).parcheggi.get(0);
		}
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(park.parkingLatitude, park.parkingLongitude))
				.zoom(12)
				.bearing(0)
				.tilt(30)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
		
		// Clicks are routed to onMarkerClick, which finds the point again by marker title.
		mMap.setOnMarkerClickListener(this);

		for(ParkingPoint parkPoint : parkingPoints)	{
			
			MarkerOptions markOpt = new MarkerOptions();
			// The first parking stands for the whole point, since grouping puts only parkings with
			// equal coordinates together.
			markOpt.position(new LatLng(parkPoint.parcheggi.get(0).parkingLatitude,
					parkPoint.parcheggi.get(0).parkingLongitude));
			markOpt.title(parkPoint.getName());
			markOpt.snippet(parkPoint.getParkingStreet());
			
			// For a return parking, and while modifying a running one-way reservation (whose
			// availability is not fetched), every point is shown as selectable, as in the list.
			if(parkPoint.isAvailable() || modRunningOneWay || titolo.equalsIgnoreCase("Parcheggio Consegna"))	{
				markOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			} else {
				markOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_gray));
			}
			
			mMap.addMarker(markOpt);
			
		}
		
		SupportMapFragment frag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		frag.getView().invalidate();
		
		// prepara lista
		listView = (ListView) findViewById(R.id.listview);
		// createList reads parkingPoints, so it must run after creaElencoParcheggi has filled
		// them.
		createList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		
		super.onActivityResult(requestCode, resultCode, data);
		//provengo da ar
		if (resultCode == RESULT_OK && requestCode == codeForAr) {
			// The returned ID is a key into Dati.mapParkingData; -1 (extra missing) means no
			// parking was chosen, so the activity stays open.
			int parkingID = data.getIntExtra("returnedData", -1);
			if (parkingID != -1) {
				// ho chiuso realtà aumentata
				finito(Dati.mapParkingData.get(parkingID));	
			}
		}
		else if (resultCode == RESULT_OK && requestCode == codeParkingPoint)	{
			//chiuso dialog scelta parcheggio
			String parkScelto = data.getStringExtra("parkName");
			Logger.log("vsc parkScelto in mappaActivity = "+parkScelto);
			// The first parking whose name matches, ignoring case, is chosen; with no match
			// nothing happens.
			for(SystemParkingData park : elencoParcheggi)	{

				if(park.parkingName.equalsIgnoreCase(parkScelto))	{
					finito(park);
					break;
				}
				
			}
		}
	}
	
	private void creaElencoParcheggi()	{
		 
		Calendar cal = Calendar.getInstance();
		try {
			// The availability window runs from now to 24 hours later, both converted to strings.
			String dateS = XmlUtils.ConvertDateToString(cal.getTime());
			cal.add(Calendar.HOUR, 24);
			String dateE = XmlUtils.ConvertDateToString(cal.getTime());
			// Clearing first means a ParseException leaves retrAvailInput null instead of keeping
			// the previous request.
			Dati.retrAvailInput = null;
			Dati.retrAvailInput = new RetrAvailInput(Dati.authInput.requestID,
						Dati.authOutput.ticketID, dateS, dateE,
						Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Availability is requested only for a pickup that is not a modification of a running
		// one-way reservation.
		if(!modRunningOneWay && titolo.equals("Parcheggio Ritiro"))	{
			SystemService.retrieveParkingsAvailabilityService(Dati.retrAvailInput);
		}

		//compara elenco identificativi con quelli all'interno del systemParkingData
		//se consentito aggiungi all'elenco
		for(SystemParkingData park : Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.get(Dati.sceltaCittaRegione).systemParkingData)	{
			// Only parkings whose allowedContractID list contains the selected contract's ID are
			// kept.
			if(park.allowedContractID.contains(Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID))	{
				elencoParcheggi.add(park);
			}
		}
		//confronto con quelli elencati in disponibili per verificare sei sono disponibili o meno
		if(!modRunningOneWay)	{
			// Flags are copied by parkingID; a parking absent from the availability data keeps its
			// current available value.
			for(SystemParkingAvailabilityData parkAvail : Dati.retrAvailOutput.systemParkingAvailabilityData)	{
				for(SystemParkingData park : elencoParcheggi)	{
					if(parkAvail.parkingID == park.parkingID)	{
						park.available = parkAvail.isAvailable;
					}
				}
			}
		}
		
		//crea parkingPoint aggregando parcheggi sullo stesso punto
		for(SystemParkingData parcheggioInElenco : elencoParcheggi)	{
			// Groups by exact coordinate equality: A and B at (45.1, 9.2) and C elsewhere give two
			// points, [A, B] and [C].
			boolean aggiunto = false;
			for(ParkingPoint parkingPoint : parkingPoints)	{
				for(SystemParkingData parcheggioInParkingPoint : parkingPoint.parcheggi)	{
					if(parcheggioInElenco.parkingLatitude==parcheggioInParkingPoint.parkingLatitude
							&& parcheggioInElenco.parkingLongitude == parcheggioInParkingPoint.parkingLongitude)	{
						parkingPoint.parcheggi.add(parcheggioInElenco);
						aggiunto = true;
						// Leaves both loops once placed, so each parking joins exactly one point.
						break;
					}
				}
				if(aggiunto)	{
					break;
				}
			}
			if(!aggiunto)	{
				ParkingPoint nuovoParkingPoint = new ParkingPoint();
				nuovoParkingPoint.parcheggi.add(parcheggioInElenco);
				parkingPoints.add(nuovoParkingPoint);
			}
		}

	}


	private void finito(SystemParkingData park){

		// A pickup choice also sets the return parking to the same place; a return choice sets
		// only the return parking.
		if (titolo.equalsIgnoreCase("Parcheggio Ritiro")) {
			Dati.parcheggioRitiro = park;
			Dati.parcheggioConsegna = park;
		} else {
			Dati.parcheggioConsegna = park;
		}
		
		// Sends back the launching intent as the result.
		setResult(RESULT_OK, intent);
		finish();
	}


	private void createList (){

		List<? extends Map<String, ?>> listData = createItems();

		// Each key feeds one text view of the row: name to firstTitle, street to secondTitle.
		String[] keys = new String[] { "FIRSTNAME_KEY", "LASTNAME_KEY" };

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData,
				R.layout.row, keys, new int[] { R.id.firstTitle, R.id.secondTitle });

		listView.setAdapter(simpleAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// position indexes listAvailable, which lines up with the rows built by
				// createItems.
				finito(listAvailable.get(position));
			}
		});

	}

	private List<? extends Map<String, ?>> createItems() {

		ArrayList<Map<String, String>> lista = new ArrayList<Map<String, String>>();


		//crea lista
		for(ParkingPoint parkPoint : parkingPoints)	{

			for(SystemParkingData park : parkPoint.parcheggi)	{
				
				Map<String, String> data = new HashMap<String, String>();
				data.put("FIRSTNAME_KEY", park.parkingName);
				data.put("LASTNAME_KEY", park.parkingStreet);
				
				//aggiungi elemento alla lista solo se disponibile
				if(modRunningOneWay || titolo.equalsIgnoreCase("Parcheggio Consegna"))	{	

					lista.add(data);
					listAvailable.add(park);	//aggiungi anche alla lista di appoggio per poter ritrovare l'elemento col click sulla lista
						
				} else {
					if(park.available)	{

						lista.add(data);
						listAvailable.add(park);	//aggiungi anche alla lista di appoggio per poter ritrovare l'elemento col click sulla lista
						
					}

				}
				
			}

		}
		
		return lista;
	}


	public void switchView(View target){

		RelativeLayout layoutLista = (RelativeLayout) findViewById(R.id.layoutlista);
		RelativeLayout mapContainer = (RelativeLayout) findViewById(R.id.mapMappaContainer);

		Button btn = (Button) findViewById(R.id.switchView);

		// Toggles between map and list and labels the button with the view it will switch to.
		if(indexView == 0){

			applyRotation(mapContainer, layoutLista, btn);	

			indexView = 1;
			btn.setBackgroundDrawable(getResources().getDrawable(
			    R.drawable.tasto_selector));
			btn.setText("MAPPA");
			
		} else {

			applyRotation(layoutLista, mapContainer, btn);
			
			indexView = 0;
			btn.setBackgroundDrawable(getResources().getDrawable(
				    R.drawable.tasto_selector));
			btn.setText("LISTA");
		}

	}


	private void applyRotation(
			View llFrontView,
			View llBackView, Button btn) {
		
		// The switch only changes visibility, with no animation.
		llFrontView.setVisibility(View.GONE);
		llBackView.setVisibility(View.VISIBLE);
	
	}


	public void goAugumentedReality(View target) {

		Logger.log("goAugmentedReality");
		
		SharedPreferences prefs = getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		// Augmented reality needs the stored location preference; otherwise only a toast is shown.
		boolean checkLocation = prefs.getBoolean("checkLocation", false);
    	if(!checkLocation)	{
    		Toast.makeText(this, "Per la realtà aumentata è necessario abilitare la localizzazione", Toast.LENGTH_LONG).show();
    	} else {
    		localizza();
    	}

	}
	
	
	private void localizza() {

		MyLocation.LocationResult locationResult = new MyLocation.LocationResult()	{
		    @Override
		    public void gotLocation(final Location location){

		    	//Got the location!
		    	progDialog.dismiss();
		    	// The progress dialog is dismissed before the null check, so it closes on both
		    	// success and failure.
		    	if (location != null) {

		    		// Degrees are scaled to integer microdegrees and truncated: 45.4642035 becomes
		    		// 45464203.
		    		int lat = (int) (location.getLatitude() * 1E6);
		    		int lng = (int) (location.getLongitude() * 1E6);

		    		GeoPoint point = new GeoPoint(lat, lng);
		    		Dati.whereIam = point;
		    		// finitoLocalizzazione finishes the activity, so it is run on the UI thread.
		    		runOnUiThread(new Runnable()	{
						@Override
						public void run() {
							finitoLocalizzazione();
						}
		    		});
		    	} else {
		    		showToast("Localizzazione non riuscita");
		    	}
		    }
		};
		
		MyLocation myLocation = new MyLocation();

		// Indeterminate and not cancelable, so it stays until gotLocation dismisses it.
		progDialog =  ProgressDialog.show(this,
				"", "Localizzazione...", true, false);

		// When no location request can be started, the callback is fed null so the failure toast
		// and dismissal still happen.
		if (!myLocation.getLocation(this, locationResult))	{
			locationResult.gotLocation(null);
		}

	}

	public void finitoLocalizzazione() {
		//passa alla realtà aumentata
		intent.putExtra("setPark", titolo);
		// Result code 10, distinct from RESULT_OK, tells the caller to open augmented reality;
		// setPark carries the mode title.
		setResult(10, intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		finish();
	}

	public void showToast(final String toast)
	{
		// Posted to the UI thread so it can be called from the location callback.
		runOnUiThread(new Runnable() {
	        public void run()	{
	        	Toast.makeText(MappaActivity.this, toast, Toast.LENGTH_LONG).show();
	        }
	    });
	}

	/**
	 * Obtains the map from the SupportMapFragment if it has not already been
	 * instantiated, clears it and disables the compass.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
	    if (mMap == null) {
	    	Logger.log("mMap = null");
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			// Starts from an empty map with the compass off before markers are added.
			mMap.clear();
			mMap.getUiSettings().setCompassEnabled(false);

	    }
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		ParkingPoint sceltoParkPoint = null;
		
		for(ParkingPoint parkPoint : parkingPoints)	{
			
			// The first point whose name matches the marker title, ignoring case, is taken.
			if(marker.getTitle().equalsIgnoreCase(parkPoint.getName())){
				sceltoParkPoint = parkPoint;
				break;
			}
			
		}
		
		final ParkingPoint parkPointScelto = sceltoParkPoint;
		
		// A point with several parkings opens DialogParkPoint; allAvailable passes the same
		// selectability rule, and its result returns through onActivityResult.
		if(parkPointScelto.isMultiple())	{

			Intent intent = new Intent(this, DialogParkPoint.class);
			intent.putExtra("parkPoint", parkPointScelto);
			intent.putExtra("allAvailable", modRunningOneWay || titolo.equalsIgnoreCase("Parcheggio Consegna"));
			startActivityForResult(intent, codeParkingPoint);

		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(parkPointScelto.getName());
			builder.setMessage(parkPointScelto.getParkingStreet());
			// Without a "Scegli" button the dialog only shows details, so unavailable pickups
			// cannot be chosen (outside the modification of a running one-way reservation).
			if(parkPointScelto.isAvailable() || modRunningOneWay || titolo.equalsIgnoreCase("Parcheggio Consegna"))	{
				// A single-parking point picks its only parking.
				builder.setPositiveButton("Scegli", new DialogInterface.OnClickListener()	  {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						finito(parkPointScelto.parcheggi.get(0));
					}
				});
			}
			AlertDialog dialog = builder.create();
			dialog.show();

		}
		
		// Returning true consumes the click, so the map does not run its default marker behaviour.
		return true;
	}

}
