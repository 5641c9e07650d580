/*
 * Shows one reservation from the shared history list in Dati, chosen by the "position" extra, and
 * offers cancel, modify and remote commands for the car doors or the key distributor. Cancelling
 * and commands run their service calls on a background thread, then post a message to uiCallback,
 * which reads the status code the service left in Dati and shows a toast. A command first needs a
 * position: it comes from the cached Dati.whereIam or from a locgps run. It is sent only within
 * 250 metres of the departure parking. Screen state lives in static Dati fields shared with other
 * activities.
 */
package it.seltevex.eq.profilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import it.seltevex.eq.R;
import it.seltevex.eq.command.CommandService;
import it.seltevex.eq.command.model.ExecuteInput;
import it.seltevex.eq.prenota.ParcheggiActivity;
import it.seltevex.eq.reservation.ReservationService;
import it.seltevex.eq.reservation.model.CancelPropInput;
import it.seltevex.eq.reservation.model.ReservationHistoryData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.locgps;

public class DettagliActivity extends Activity{

	private Button btnCancella;
	private Button btnModifica;
	/**
	 * Same object as the list entry at index, so the state change written by the cancel thread is
	 * also visible through this field.
	 */
	private ReservationHistoryData item;
	private ProgressDialog progDialog;
	/**
	 * Set once in onCreate from the "position" extra; cancella reuses it and modifica passes it
	 * on.
	 */
	private int index = -1;
	/**
	 * Written by cancella before the dialog opens and read later by the background thread.
	 */
	int resID=-1;
	
	/**
	 * Message 0 reports a cancellation and message 1 a command. In both cases the status code is
	 * read from the Dati output the service filled, and success means its text contains "200".
	 */
	private Handler uiCallback = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	progDialog.dismiss();
        	String msgToast = "Attenzione! ";
        	int duration = Toast.LENGTH_LONG;
        	if(msg.what == 0){
        		/*cancellazione di una prenotazione*/
        		msgToast = "Attenzione! "+Dati.mappaErrori.get(Dati.cancelPropOutput.statusCode);
        		duration = Toast.LENGTH_LONG;
        		Logger.log("code: "+Dati.cancelPropOutput.statusCode);
        		// On success the toast is shown here and the screen closes, and the early return
        		// skips the generic toast at the end.
        		if(Dati.cancelPropOutput.statusCode.toString().contains("200")){
        			msgToast = "Prenotazione cancellata con successo!";
	        		duration = Toast.LENGTH_SHORT;
	        		Toast.makeText(getBaseContext(), msgToast, duration).show();
	        		DettagliActivity.this.finish();
	        		return;
        		}        		
        	}else if(msg.what == 1){
        		/*comando eseguito*/
        		msgToast = "Attenzione! Errore di rete!";
        		// Keeps the network-error text when the status code has no entry in mappaErrori.
        		if(Dati.mappaErrori.get(Dati.executeOutput.statusCode)!=null)
        			msgToast = "Attenzione! "+Dati.mappaErrori.get(Dati.executeOutput.statusCode);
        		duration = Toast.LENGTH_LONG;
        		if(Dati.executeOutput.statusCode.toString().contains("200")){
        			msgToast = "Comando eseguito con successo!";
            		duration = Toast.LENGTH_SHORT;
        		}        		
        	}
        	Logger.log("msg: "+msgToast);
    		Toast.makeText(getBaseContext(), msgToast, duration).show();
    	}
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettagli);
		btnCancella=(Button)findViewById(R.id.cancella);
		btnModifica=(Button)findViewById(R.id.modifica);
		
		// The extra is required; it indexes Dati.retrHistOutput.reservationHistoryData.
		index = getIntent().getExtras().getInt("position");
		
		item  = Dati.retrHistOutput.reservationHistoryData.get(index);
		TextView tt = (TextView) findViewById(R.id.codice);
		tt.setText(""+item.reservationID);
	
		TextView statoView = (TextView) findViewById(R.id.stato);
		statoView.setText(Dati.mappaStati.get(item.reservationStateID));
		
		tt = (TextView) findViewById(R.id.categoria);
		// An unknown category ID falls back to the car name from the reservation itself.
		if(Dati.mapCarCategoryData.get(item.carCategoryID) == null)
			tt.setText(item.carName);
		else
			tt.setText(Dati.mapCarCategoryData.get(item.carCategoryID).carCategoryName);
		
		tt = (TextView) findViewById(R.id.targa);
		tt.setText(item.carPlate);
		
		// Falls back to a label built from the ID; ID 7 gives "parcheggio 7", while the arrival
		// label below adds a colon.
		String parkName = "parcheggio "+item.departureParkingID;
		if(Dati.mapParkingData.get(item.departureParkingID) != null)
			parkName = Dati.mapParkingData.get(item.departureParkingID).parkingName;
		
		tt = (TextView) findViewById(R.id.parkRitiro);
		tt.setText(parkName);
		
		parkName = "parcheggio: "+item.arrivalParkingID;
		if(Dati.mapParkingData.get(item.arrivalParkingID) != null)
			parkName = Dati.mapParkingData.get(item.arrivalParkingID).parkingName;
		tt = (TextView) findViewById(R.id.parkConsegna);
		tt.setText(parkName);
		
		tt = (TextView) findViewById(R.id.dataRitiro);
		tt.setText(Dati.dateFormatToView.format(item.reservationStartDate));
		
		tt = (TextView) findViewById(R.id.dataConsegna);
		tt.setText(Dati.dateFormatToView.format(item.reservationEndDate));
		
		// The key distributor row is hidden when the reservation has no distributor number.
		if(item.keyDistributorNumber.length()>0)
		{
			tt = (TextView) findViewById(R.id.keynumber);
			tt.setText(item.keyDistributorNumber);
		}else{
			LinearLayout keyLayout = (LinearLayout)findViewById(R.id.keylayout);
			keyLayout.setVisibility(View.GONE);
		}
		
		// States 1, 2 and 3 hide both buttons, state 4 hides only cancel, and any other state
		// keeps both.
		if (item.reservationStateID == 1
				|| item.reservationStateID == 2
				|| item.reservationStateID == 3) {
			btnModifica.setVisibility(View.GONE);
			btnCancella.setVisibility(View.GONE);
		} else {
			if (item.reservationStateID == 4) {
				btnCancella.setVisibility(View.GONE);
			}
		}
		visualizzaCommandAlloweed();
		
	}
	
	/**
	 * Click handler for both buttons, dispatched by view ID; other IDs do nothing.
	 */
	public void end(View target){
		switch(target.getId()){
		case R.id.cancella:
			cancella();
			break;
		case R.id.modifica:
			modifica();
			break;
		}
	}
	private void cancella(){
		// chiede conferma prima di inviare la richiesta di cancellazione
		resID = Dati.retrHistOutput.reservationHistoryData.get(index).reservationID;
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("Sei sicuro di voler cancellare la prenotazione "+resID+"?");
		// The confirmed path shows a cancellable progress dialog and runs the service call off the
		// main thread.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sì", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  progDialog = ProgressDialog.show(DettagliActivity.this, "",
							"Cancellazione prenotazione in corso...", true, true);
						
						Thread thrd = new Thread() {
							public void run() {
								try {
									// The input is stored in Dati, built from the auth request ID,
									// the auth ticket and resID.
									Dati.cancelPropInput=null;
									Dati.cancelPropInput = new CancelPropInput(Dati.authInput.requestID, Dati.authOutput.ticketID, resID);
									boolean result=ReservationService.cancelReservationProposalService(Dati.cancelPropInput);
									// A true result marks the shared entry with state 1; message 0
									// is sent whatever the result, and uiCallback reads the status
									// code.
									if(result)
										Dati.retrHistOutput.reservationHistoryData.get(index).reservationStateID = 1;
									uiCallback.sendEmptyMessage(0);
								} catch (Exception e) {									
									// On an exception no message is posted, so no toast appears.
									progDialog.dismiss();
									Logger.log("EXC: " + e.getMessage());
								}
							}
						};
						thrd.start();
		      }
		});
		// Declining only logs; the dialog closes with no request.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  Logger.log("Annulla!!!"); 
		      }
		});

		dialog.show();
		
	}
	
	public void modifica(){
		Intent intent=new Intent(this, ParcheggiActivity.class);
		// "from" tells ParcheggiActivity that the request comes from this screen, and "position"
		// identifies the reservation to edit.
		intent.putExtra("from", "dettagli");
		intent.putExtra("position", index);
		startActivity(intent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// When Dati.modify is set on return, this screen is closed rather than showing stale data.
		if(Dati.modify)
			finish();
		
	}
	
	/**
	 * Holds the command button pressed last; eseguiComando maps its ID to a command.
	 */
	private View btn = null;

	/**
	 * Both command rows start hidden. Key distributor commands take priority, so at most one row
	 * becomes visible. It needs the permission flag and a non-empty distributor number.
	 */
	private void visualizzaCommandAlloweed(){
		LinearLayout layoutPortiera = (LinearLayout)findViewById(R.id.portieralayout);
		LinearLayout layoutChiavi = (LinearLayout)findViewById(R.id.chiavilayout);
		layoutPortiera.setVisibility(View.GONE);
		layoutChiavi.setVisibility(View.GONE);
		if (item.reservationStateID == 1
				|| item.reservationStateID == 2
				|| item.reservationStateID == 3) {
			return;
		}
		
		if(Dati.retrCommandOutput.isKeyDistributorCommandsAllowed && item.keyDistributorNumber.length()>0){
			Logger.log("vedi apertura keyDistributor");	
			layoutChiavi.setVisibility(View.VISIBLE);
			
		}
		else if(Dati.retrCommandOutput.isCarCommandsAllowed){
			Logger.log("vedi apertura porta");
			layoutPortiera.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Commands are refused unless location permission was enabled in the app preferences; the
	 * pressed button is kept so eseguiComando can pick the command once checkLocation finds the
	 * user near the departure parking.
	 */
	public void command(View target){
		
		Logger.log("command");
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ",
				MODE_PRIVATE);
		
		if (!settings.getBoolean("checkLocation", false)) {
			Logger.log("LOCATION NON ABILITATA");
			Toast.makeText(getBaseContext(), "Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.", Toast.LENGTH_SHORT).show();
		} else {
			btn=target;
			checkLocation();
		}
		
	}
	/**
	 * Replaced on every checkLocation call that must wait for a fix.
	 */
	Handler mHandler;
	/**
	 * Uses a cached position if present; otherwise waits for the locator (the running one, or a new
	 * one) to report 21 (fix found) or 22 (error), stopping and clearing the locator either way.
	 */
	public void checkLocation(){
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ",
				MODE_PRIVATE);
		
		if (!settings.getBoolean("checkLocation", false)) {
			Logger.log("LOCATION NON ABILITATA");
			Toast.makeText(getBaseContext(), "Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(Dati.errorLocation){
			Toast.makeText(getBaseContext(), "Errore nella localizzazione.", Toast.LENGTH_LONG).show();
			return;
		}
		
		 // A cached position skips locating and goes straight to the distance check.
		 if(Dati.whereIam!=null){
			 Logger.log("Dati.whereIam!=null");
			 updateWithNewLocation(Dati.whereIam);
			 return;
		 }
		 progDialog = ProgressDialog.show(this, "", "Localizzazione in corso...", true, true);
		 mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 progDialog.dismiss();
				 switch(msg.what){
				 // On a fix, Dati.whereIam is read, not the message; if it is still null,
				 // updateWithNewLocation returns and nothing is sent.
				 case 21: Dati.errorLocation = false;
				 	if(Dati.local!=null){
						Dati.local.ferma();
						Dati.local=null;
					}
					updateWithNewLocation(Dati.whereIam);
					break;
				 // The error flag makes later checkLocation calls stop at once with a toast until
				 // a fix clears it.
				 case 22: Dati.errorLocation = true;
				 	if(Dati.local!=null){
						Dati.local.ferma();
						Dati.local=null;
					}
					Toast.makeText(getBaseContext(), "Errore nella localizzazione.", Toast.LENGTH_LONG).show();
					break;
				 }			
				
			}
		 };

		 // A locator still running is redirected to this handler; once cleared, a new one starts.
		 if(Dati.local!=null)
			 Dati.local.changeHandler(mHandler);
		 else{
			 Dati.local = new locgps();
			 Dati.local.localizzagps(this, mHandler, true);
		 }
	}
	
	/**
	 * Clears the previous input first, so a press with no button recorded leaves executeInput
	 * null.
	 */
	private void eseguiComando(){
		Dati.executeInput=null;
		if(btn==null)
			return;
		
		String msg = "";
    	int command=-1;
    	// Door buttons map to 1 (open) and 2 (close), key distributor buttons to 3 (open) and 4
    	// (close); an unmatched ID leaves command at -1 and an empty message.
    	switch(btn.getId()){
    	case R.id.btnportierachiudi:
    		command=2;
    		msg="Chiusura portiere auto in corso...";
    		break;
    	case R.id.btnportieraapri:
    		command=1;
    		msg="Apertura portiere auto in corso...";
    		break;
    	case R.id.btnchiavechiudi:
    		command=4;
    		msg="Chiusura distributore chiavi in corso...";
    		break;
    	case R.id.btnchiaveapri:
    		command=3;
    		msg="Apertura distributore chiavi in corso...";
    		break;
    	}
		// The request ID is "AND" plus the current time in milliseconds, so it changes on each
		// call.
		Dati.executeInput = new ExecuteInput("AND" + System.currentTimeMillis(),Dati.authOutput.ticketID,command,item.reservationID);
		progDialog = ProgressDialog.show(this,"", msg,
					true, true);
			
			Thread thrd = new Thread() {
				public void run() {
					try {
						CommandService.executeCommandService(Dati.executeInput);
						// Sent only if the service returns normally; uiCallback then reads
						// Dati.executeOutput.
						uiCallback.sendEmptyMessage(1);
					} catch (Exception e) {									
						progDialog.dismiss();
						Logger.log("EXC: " + e.getMessage());
					}
				}
			};
			thrd.start();
			
		
	}
	
	private void updateWithNewLocation(GeoPoint location) {
		
		// A null position ends the check silently.
		if(location==null){
			return;
		}
		// The reference point is the departure parking, looked up in Dati.mapParkingData.
		Location park = new Location("ioGuido");
		park.setLatitude(Dati.mapParkingData.get(item.departureParkingID).parkingLatitude);
		park.setLongitude(Dati.mapParkingData.get(item.departureParkingID).parkingLongitude);
		
		// GeoPoint esprime le coordinate in microgradi
		Location myPos = new Location("io");
		// Microdegrees divide by one million; for example 45123456 becomes 45.123456 degrees.
		myPos.setLatitude(location.getLatitudeE6()/1E6);
		myPos.setLongitude(location.getLongitudeE6()/1E6);

		
		// distanceTo returns metres, so 300 m away shows the toast and 250 m or less runs the
		// command.
		if(park.distanceTo(myPos) > 250.0F){
			Toast.makeText(getBaseContext(), "Impossibile eseguire il comando. Siete troppo distanti dal parcheggio", Toast.LENGTH_SHORT).show();
			return;
		}else{
			eseguiComando();
		}
		
	}
    

}
