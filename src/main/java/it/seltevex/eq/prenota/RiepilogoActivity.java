/*
 * Shows the proposal chosen on the previous screen and, on confirmation, books it or updates an
 * existing reservation through ReservationService. The proposal is picked by the index extra from
 * Dati.retrPropOutput.reservationProposalData, while request-wide values come from
 * Dati.retrPropInput. prenota checks the contract state, shows a blocking progress dialog and runs
 * the service call on a worker thread. That thread then signals uiCallback, which reads
 * Dati.savePropOutput on the main thread and either shows an error or calls finito to report the
 * reservation ID and return home.
 */
package it.seltevex.eq.prenota;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.R;
import it.seltevex.eq.reservation.ReservationService;
import it.seltevex.eq.reservation.model.ReservationProposalData;
import it.seltevex.eq.reservation.model.SavePropInput;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.XmlUtils;

public class RiepilogoActivity extends Activity 
{
	private ProgressDialog progDialog;
	/**
	 * Position of the chosen proposal in Dati.retrPropOutput.reservationProposalData, taken from
	 * the index extra.
	 */
	private int index = -1; 
	/**
	 * Reservation being changed, or -1 for a new booking. It decides the title of the success
	 * dialog and whether reservationID is set on the save request.
	 */
	private int resID = -1;
	private boolean modifica = false;
	/**
	 * This handler is created with the activity on the main thread, so handleMessage runs there
	 * and may touch views even though the message comes from the worker thread in prenota.
	 */
	private 
	Handler uiCallback = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			progDialog.dismiss();
			// A statusCode containing "200" counts as success. Any other code is looked up in
			// Dati.mappaErrori for the message text, and a null output gets a generic error.
			if(Dati.savePropOutput != null)
				if(Dati.savePropOutput.statusCode.contains("200"))
					finito();
				else
					Toast.makeText(RiepilogoActivity.this.getBaseContext(),
							"Attenzione! "+Dati.mappaErrori.get(Dati.savePropOutput.statusCode), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(RiepilogoActivity.this.getBaseContext(),
						"Attenzione! Errore!", Toast.LENGTH_LONG).show();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.riepilogo);
    	Bundle extra = getIntent().getExtras(); 
    	// getExtras is used without a null check, so this screen must be started with the extras
    	// ProposteActivity puts in.
    	index = extra.getInt("index");
    	resID = extra.getInt("reservationID");
    	Logger.log("reservationID = "+resID);
    	modifica = extra.getBoolean("modifica");
    	if(modifica)
    	{
    		((Button)findViewById(R.id.conferma)).setText("MODIFICA");
    	}
    	// -1 means a new booking; any other value is shown as the number of the reservation being
    	// edited.
    	if(resID != -1)
    	{
    		TextView titPren = (TextView)findViewById(R.id.reservation);
    		titPren.setText(""+resID);
    		titPren.setVisibility(View.VISIBLE);
    	}
       	ReservationProposalData item = Dati.retrPropOutput.reservationProposalData.get(index);
    	
    	TextView categoria = (TextView)findViewById(R.id.categoria);
    	categoria.setText(Dati.mapCarCategoryData.get(item.carCategoryID).carCategoryName);
    	TextView parkRitiro = (TextView)findViewById(R.id.parkRitiro);
    	parkRitiro.setText(Dati.mapParkingData.get(item.departureParkingID).parkingName);
    	TextView parkConsegna = (TextView)findViewById(R.id.parkConsegna);
    	parkConsegna.setText(Dati.mapParkingData.get(item.arrivalParkingID).parkingName);
    	TextView dataRitiro = (TextView)findViewById(R.id.dataRitiro);
    	dataRitiro.setText(Dati.dateFormatToView.format(item.startDate));
    	TextView dataConsegna = (TextView)findViewById(R.id.dataConsegna);
    	dataConsegna.setText(Dati.dateFormatToView.format(item.endDate));
    	TextView targa = (TextView)findViewById(R.id.targa);
    	// Only the plate of the first car entry in the proposal is shown.
    	targa.setText(item.reservationProposalCarData.get(0).carPlate);
    	TextView utente = (TextView)findViewById(R.id.utente);
    	// The user name comes from the contract at position Dati.sceltaContratto in the logged-in
    	// user's contract list.
    	utente.setText(Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractUser);
    }
    
    /**
     * The public void method taking a View is the form Android requires for a click handler named
     * in a layout's onClick attribute.
     */
    public void end(View target)
    {
    	prenota();
    }
    
    private void prenota()
    {
    	// solo un contratto abilitato (stato 1) puo' prenotare
    	for(UserContractData contr : Dati.authOutput.userData.contractData)
		{
    		// Only the contract used for the proposal search is checked. If no contract in the
    		// list matches, the loop ends without a check and the booking goes ahead.
    		if(contr.contractID != Dati.retrPropInput.contractID)
    			continue;
    		if(contr.contractStateID != 1)
			{
				Toast.makeText(this,"Contratto non abilitato alla prenotazione",Toast.LENGTH_SHORT).show();
	            return;
			}
    		break;
		}
    	
		// The dialog is indeterminate and cannot be cancelled, so the user cannot back out while
		// the request runs. It is closed by uiCallback or by the catch block.
		progDialog = ProgressDialog.show(this, "","Prenotazione in corso...", true, false);
	    Thread thrd = new Thread()
	    {
	    	@Override
    		public void run() 
	    	{
    			try
    			{
    				// The request is rebuilt from scratch on every attempt, so no field from an
    				// earlier save carries over. Its requestID is "AND-" followed by the current
    				// time in milliseconds.
    				Dati.savePropInput = null;
    				Dati.savePropInput = new SavePropInput();
    				Dati.savePropInput.requestID = "AND-"+System.currentTimeMillis();
    		    	Dati.savePropInput.ticketID = Dati.retrPropInput.ticketID;
    		    	Dati.savePropInput.reservationType = Dati.retrPropInput.reservationType;
    		    	Dati.savePropInput.contractID = Dati.retrPropInput.contractID;
    		    	// The save request needs parking group IDs as well as parking IDs, so each
    		    	// proposal parking is looked up in mapParkingData for its parkingGroupID.
    		    	int group = Dati.mapParkingData.get(Dati.retrPropOutput.reservationProposalData.get(index).departureParkingID).parkingGroupID;
    		    	Dati.savePropInput.departureParkingGroupID = group;
    		    	Dati.savePropInput.departureParkingID = Dati.retrPropOutput.reservationProposalData.get(index).departureParkingID;
    		    	group = Dati.mapParkingData.get(Dati.retrPropOutput.reservationProposalData.get(index).arrivalParkingID).parkingGroupID;
    		    	Dati.savePropInput.arrivalParkingGroupID = group;
    		    	Dati.savePropInput.arrivalParkingID = Dati.retrPropOutput.reservationProposalData.get(index).arrivalParkingID;
    		    	Dati.savePropInput.rentalTypeID = Dati.retrPropInput.rentalTypeID;
    				Dati.savePropInput.carCategoryTypeID = Dati.retrPropOutput.reservationProposalData.get(index).carCategoryTypeID;
    				Dati.savePropInput.carCategoryID = Dati.retrPropOutput.reservationProposalData.get(index).carCategoryID;
    				Dati.savePropInput.distance = Dati.retrPropInput.distance;
    		    	Dati.savePropInput.reservationStartDate = XmlUtils.ConvertDateToString(Dati.retrPropOutput.reservationProposalData.get(index).startDate);
    		    	Dati.savePropInput.reservationEndDate = XmlUtils.ConvertDateToString(Dati.retrPropOutput.reservationProposalData.get(index).endDate);
    		    	Dati.savePropInput.virtualRentalID = Dati.retrPropOutput.reservationProposalData.get(index).virtualRentalID;
    		    	Dati.savePropInput.virtualRentalTypeID = Dati.retrPropOutput.reservationProposalData.get(index).virtualRentalTypeID;
    		    	Dati.savePropInput.offerID = Dati.retrPropOutput.reservationProposalData.get(index).offerID;
    		    	Dati.savePropInput.totalPrice = Dati.retrPropOutput.reservationProposalData.get(index).totalPrice;
    		    	// reservationID is filled only when editing; for a new booking it keeps the
    		    	// default a new SavePropInput gives it.
    		    	if(resID != -1)
    		    		Dati.savePropInput.reservationID = resID;
    		    	Dati.savePropInput.reservationTime = XmlUtils.ConvertDateToString(Dati.retrPropOutput.reservationProposalData.get(index).reservationTime);
    				// saveReservationProposal
    				ReservationService.saveReservationProposalService(Dati.savePropInput);
	    			// Sent only if the service call returns without throwing; uiCallback then
	    			// decides success from Dati.savePropOutput.
	    			uiCallback.sendEmptyMessage(0);
    			}
    			catch(Exception e)
    			{
    				progDialog.dismiss();
    				Logger.log("EXC: "+ e.getMessage());
    				// A Toast needs a thread with a Looper, so the error message is posted to the
    				// main thread.
    				runOnUiThread(new Runnable()
    				{
    					public void run()
    					{
    						Toast.makeText(RiepilogoActivity.this.getBaseContext(),
    								"Attenzione! Errore!", Toast.LENGTH_LONG).show();
    					}
    				});
    			}
    		}
    	};
		thrd.start();
    }
    
    private void finito()
	{
    	Button btn = (Button) findViewById(R.id.conferma);
    	// The button is made unclickable so the confirmed proposal cannot be submitted a second
    	// time from this screen.
    	btn.setClickable(false);
    	AlertDialog dialog = new AlertDialog.Builder(this).create();
		if(resID != -1)
			dialog.setTitle("Prenotazione modificata con successo!");
		else
			dialog.setTitle("Prenotazione effettuata con successo!");
	    // Shows the reservation ID returned in the save output.
	    dialog.setMessage("ID prenotazione: "+Dati.savePropOutput.reservationData.reservationID);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Chiudi", new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	            Logger.log("VAI!!!");
				Intent intent = new Intent(RiepilogoActivity.this,  HomePageActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
				// HomePageActivity, so this booking flow leaves the back stack.
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		dialog.show();
	}
}
