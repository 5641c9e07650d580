/*
 * Drives the car-reservation form: choosing pickup and return parks, pickup and return times and a
 * car model, then asking the server for proposals or saving a change to a running reservation.
 * Choices live in static fields of Dati, and each button's label doubles as its state: a button
 * still showing its placeholder text counts as unset. Pickers are opened with
 * startActivityForResult, and onActivityResult reloads the labels and re-runs the duration and
 * opening-hour checks before controlloCampi decides whether to show the forward button. Network
 * calls run on worker threads and report back through the uiCallback handler with message codes 1
 * and 2.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.augmented_reality.activity.AugmentedActivity;
import it.seltevex.eq.reservation.ReservationService;
import it.seltevex.eq.reservation.model.ReservationHistoryData;
import it.seltevex.eq.reservation.model.RetrPropInput;
import it.seltevex.eq.reservation.model.SavePropInput;
import it.seltevex.eq.system.model.SystemCarCategoryData;
import it.seltevex.eq.system.model.SystemCarCategoryTypeData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.system.model.SystemParkingOpeningTimeData;
import it.seltevex.eq.system.model.SystemParkingPickupReturnData;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.XmlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen shared by a new booking (extra "from" is "parcheggi" or "orari") and an edit of a past
 * booking ("dettagli"), which picks both the layout and the first picker opened.
 */
public class ParcheggiActivity extends Activity{
	/**
	 * Shown while a worker thread talks to the server, and dismissed by uiCallback or by the
	 * worker's catch block.
	 */
	private ProgressDialog progDialog;
	/**
	 * Display names of the chosen pickup and return parks, refreshed by loadParcheggi.
	 */
	private String parkRitiro="";
	private String parkConsegna="";
	/**
	 * Value of the "from" intent extra, compared case-insensitively throughout to choose between
	 * the new-booking and edit paths.
	 */
	private String from="";
	/**
	 * Set only by initFromDettagli, and forwarded to ProposteActivity so it knows the proposals
	 * replace an existing booking.
	 */
	boolean modifica=false;
	/**
	 * Past reservation being edited; it stays null unless "from" is "dettagli".
	 */
	ReservationHistoryData historyItem = null;
	RelativeLayout layoutAuto=null;
	/**
	 * Request codes that route each picker's result in onActivityResult: map, time and model.
	 */
	int codeMappa=101;
	int codeOrario=102;
	int codeModello=103;
	/**
	 * Read once, when the instance is created, from the first settings entry; when false the
	 * return park is forced to equal the pickup park and the layouts without a separate return
	 * park are used.
	 */
	boolean isOneWayAllowed=Dati.retrSystOutput.systemSettingsData.get(0).systemReservationSettingsData.get(0).isOneWayAllowed;
	/**
	 * True while editing a reservation in state 4; vaiMappa passes it to the map screen as the
	 * "modRunningOneWay" extra.
	 */
	boolean modRunningOneWay=false;
	
	/**
	 * Order matters: the favourite park is resolved before any layout work, the layout is set
	 * before any findViewById, and the history item is loaded before initFromDettagli reads it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extra = this.getIntent().getExtras();
		
		
		// Each visit starts with no pickup, return or favourite park, so choices from an earlier
		// form do not leak in through the static Dati fields.
		modRunningOneWay=false;
		Dati.parcheggioRitiro=null;
		Dati.parcheggioConsegna=null;
		Dati.favouritePark=null;
		
		// With a contract chosen, the favourite is kept only if the same parking ID exists among
		// the current region and city's parks and allows that contract; the matching park object
		// from that list replaces Dati.favPark.
		if(Dati.sceltaContratto!=-1 && Dati.favPark!=null){
			for(SystemParkingData park:Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.get(Dati.sceltaCittaRegione).
					systemParkingData)
				if(park.parkingID==Dati.favPark.parkingID
						&&park.allowedContractID.contains(Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID)){
					Dati.favouritePark=park;
					break;
				}
		}
		else
			if(Dati.sceltaContratto==-1 && Dati.favPark != null)
				for(int i=0;i<Dati.authOutput.userData.contractData.size();i++){
					UserContractData contr=Dati.authOutput.userData.contractData.get(i);
					if(Dati.favPark.allowedContractID.contains(contr.contractID)){
						Dati.favouritePark=Dati.favPark;
						break;
					}
				}
				
		// One of two layout pairs is picked: the time-first layout for "orari", the park-first one
		// otherwise, each in a variant with or without a separate return park.
		from=extra.getString("from");
		
		if(from.equalsIgnoreCase("orari")){
			if(isOneWayAllowed){
				setContentView(R.layout.orari);
			}else{
				setContentView(R.layout.orari_not_one_way);
			}
		}
		else{
			if(isOneWayAllowed){
				setContentView(R.layout.parcheggi);
			}else{
				setContentView(R.layout.parcheggi_not_one_way);
			}
		}
		
		// The edit path takes the history entry at the passed list position and resets the
		// distance to -1, so an electric car needs a new value before sending.
		if(from.equalsIgnoreCase("dettagli")){
			int index=extra.getInt("position");
			historyItem = Dati.retrHistOutput.reservationHistoryData.get(index);
			Dati.distanza=-1;
			initFromDettagli();
		}
		else{
			layoutAuto=(RelativeLayout)findViewById(R.id.layoutauto);
			loadParcheggi();
			
			// A usable favourite park pre-fills both pickup and return, so no picker opens;
			// without one the map opens straight away for the pickup park.
			if(from.equalsIgnoreCase("parcheggi")){
				if(Dati.favouritePark!=null){
					Dati.parcheggioRitiro=Dati.favouritePark;
					Dati.parcheggioConsegna=Dati.favouritePark;
					loadParcheggi();
					controlloCampi();
				}else{
					Intent intent=new Intent(this, MappaActivity.class);
					intent.putExtra("parcheggio","Parcheggio Ritiro");
					startActivityForResult(intent, codeMappa);
				}
			}
			else if(from.equalsIgnoreCase("orari")){
					// Time-first flow: the pickup-time picker opens right away, and its result
					// arrives as codeOrario.
					Intent intent=new Intent(this, SceltaOrarioActivity.class);
					intent.putExtra("orario", "Orario Ritiro");
					startActivityForResult(intent, codeOrario);
			}
		}
	}
	
	/**
	 * The forward button is hidden on every resume and only re-shown by controlloCampi when all
	 * five fields are set, so a choice undone in a picker hides it again.
	 */
	protected void onResume(){
		super.onResume();
		final Button btnAvanti = (Button)findViewById(R.id.avanti);
		btnAvanti.setVisibility(View.GONE);
		controlloCampi();
	}
	
	/**
	 * Every branch except the result-10 relaunch rebuilds labels from the static Dati fields the
	 * pickers wrote, rather than reading values out of the returned intent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Result code 10 from the map opens the augmented-reality view under the same request
	    // code, passing the map's "setPark" extra as "from", so its eventual park choice comes
	    // back through the codeMappa branch.
	    if(resultCode==10 && requestCode==codeMappa){
	    	Intent intent=new Intent(this, AugmentedActivity.class);
			intent.putExtra("from",data.getStringExtra("setPark"));
			startActivityForResult(intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), codeMappa);
	    }
	    else{
		    if (resultCode == RESULT_OK){
		    	if (requestCode == codeMappa){
					loadParcheggi();
					controlloCampi();
					if(controlloParcheggiOrari())
						loadOrari();
					
					// A new pickup park invalidates the model choice, because fuel type and
					// category indices refer to that park's own category list, so both reset to -1
					// and the model label goes back to its placeholder.
					if(data.getStringExtra("parcheggio")!=null && data.getStringExtra("parcheggio").equals("Parcheggio Ritiro")){
						Dati.sceltaAlimentazione=-1;
						Dati.sceltaCategoria=-1;
						Button modello = (Button)findViewById(R.id.modello);
						modello.setText("Scegli modello");
					}
				}
		    	
		    	else if(requestCode == codeOrario){
					// Times are shown only when the duration and opening-hour checks pass; on
					// failure controlloParcheggiOrari has already reset the offending date and
					// label.
					if(controlloParcheggiOrari()){
						loadOrari();
						controlloCampi();
					}
				}
		    	
		    	else if(requestCode == codeModello){
					// The model picker is expected to have set Dati.sceltaAlimentazione and
					// Dati.sceltaCategoria before returning RESULT_OK.
					loadModello();
					controlloCampi();
				}
		    }
	    }
	}
	
	/**
	 * With no pickup park the whole car section is hidden; otherwise both park buttons get their
	 * names and each opening-hours button shows one of two backgrounds, depending on whether the
	 * park has any opening-time entries.
	 */
	private void loadParcheggi(){
		layoutAuto = (RelativeLayout)findViewById(R.id.layoutauto);
		
		if(Dati.parcheggioRitiro!=null){
			layoutAuto.setVisibility(View.VISIBLE);
			
			parkRitiro=Dati.parcheggioRitiro.parkingName;
			Button btnParkRitiro = (Button)findViewById(R.id.parkRitiro);
			btnParkRitiro.setText(parkRitiro);
			
			Button btnOre = (Button)findViewById(R.id.oreRitiro);
			// A park with no opening-time data is treated as open at all hours, so its hours
			// button is made unclickable.
			if(Dati.parcheggioRitiro.systemParkingOpeningTimeData.size()>0){
				btnOre.setClickable(true);
				btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.io_guido_time));
			}else{
				btnOre.setClickable(false);
				btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn24));
			}
			
			// A missing return park defaults to the pickup park, and without one-way support it is
			// always overwritten by it, so the request never names a different arrival park.
			if(Dati.parcheggioConsegna==null || !isOneWayAllowed)
				Dati.parcheggioConsegna=Dati.parcheggioRitiro;
			
			parkConsegna=Dati.parcheggioConsegna.parkingName;
			Button btnParkConsegna = (Button)findViewById(R.id.parkConsegna);
			btnParkConsegna.setText(parkConsegna);
			
			btnOre = (Button)findViewById(R.id.oreConsegna);
			if(Dati.parcheggioConsegna.systemParkingOpeningTimeData.size()>0){
				btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.io_guido_time));
			}
			else{
				btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn24));
			}
		}
		
		else{
			layoutAuto.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the model button to the category name only when both fuel type and category are chosen;
	 * otherwise the label is left unchanged.
	 */
	public void loadModello(){
		String alim="";
		String cat="";
		if(Dati.sceltaCittaRegione != -1){
			if(Dati.sceltaAlimentazione != -1)
				 alim = Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).carCategoryTypeName;
			if(Dati.sceltaCategoria != -1)
				cat = Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione)
					.systemCarCategoryData.get(Dati.sceltaCategoria).carCategoryName;
			// Both names must be non-empty; with either index still -1 its name stays "" and the
			// button keeps its old text.
			if(alim.length()>0 && cat.length()>0){
				Button btn=(Button)findViewById(R.id.modello);
				btn.setText(cat);
			}
		}
	}
	
	/**
	 * Shows both dates only when both exist, in the shared Dati.dateFormatToView format.
	 */
	public void loadOrari(){
		if(Dati.dataRitiro!=null && Dati.dataConsegna!=null){
			Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
			btnOrarioRitiro.setText(Dati.dateFormatToView.format(Dati.dataRitiro));
			Button btnOrarioConsegna=(Button)findViewById(R.id.orarioConsegna);
			btnOrarioConsegna.setText(Dati.dateFormatToView.format(Dati.dataConsegna));
			
			// For a reservation in state 4 the return may not be later than maxReservationEndDate;
			// past it the label is reset to its placeholder, which makes controlloCampi treat the
			// return time as unset even though Dati.dataConsegna keeps the value.
			if(from.equalsIgnoreCase("dettagli") && historyItem.reservationStateID==4){
				if(historyItem.maxReservationEndDate.compareTo(Dati.dataConsegna)<0){
					Toast.makeText(getApplicationContext(), "La consegna è possibile fino al "+Dati.dateFormatToView.format(historyItem.maxReservationEndDate), Toast.LENGTH_LONG).show();
					btnOrarioConsegna.setText("Orario Consegna");
				}
			}
		}
	}
	
	/**
	 * Checks, in order, the booking length, the pickup time against the pickup park's hours, and
	 * the return time against the return park's hours; the first failure shows a toast, resets
	 * that date, and returns false. Missing dates or parks skip their check, so an empty form
	 * passes.
	 */
	private boolean controlloParcheggiOrari(){
		boolean test;
		Calendar cal = Calendar.getInstance();
		// The durations are minutes from system settings, turned into milliseconds to compare with
		// Date.getTime() differences. For example, 60 min becomes 60*60*1000 = 3,600,000. The
		// maximum is a long, so a setting above about 35,791 minutes does not overflow.
		int minMilli=Dati.retrSystOutput.systemSettingsData.get(0).systemReservationSettingsData.get(0).reservationMinDuration * 60*1000;
		long maxMilli=Dati.retrSystOutput.systemSettingsData.get(0).systemReservationSettingsData.get(0).reservationMaxDuration * 60*1000L;
		
		// For example, with a 30-minute minimum, a pickup at 10:00 and return at 10:20 gives diff
		// 1,200,000 ms, below minMilli 1,800,000, so the return is moved to 10:30.
		if(Dati.dataRitiro!=null && Dati.dataConsegna!=null){
			long milliRitiro = Dati.dataRitiro.getTime();
			long milliConsegna = Dati.dataConsegna.getTime();
			long diff=milliConsegna-milliRitiro;
			if(diff<minMilli || diff>maxMilli){
				Toast.makeText(getBaseContext(), "L'intervallo scelto non è valido!", Toast.LENGTH_LONG).show();
				// On rejection the return date is reset to pickup + minimum duration rather than
				// cleared, so the next check starts from a valid length, and its button shows it.
				// The caller still sees false and skips loadOrari.
				cal.setTime(Dati.dataRitiro);
				cal.add(Calendar.MILLISECOND, minMilli);
				Dati.dataConsegna=cal.getTime();
				((Button)findViewById(R.id.orarioConsegna)).setText(Dati.dateFormatToView.format(Dati.dataConsegna));
				return false;
			}
		}
		Logger.log("ddddd orario ritiro = "+Dati.dataRitiro);
		Logger.log("ddddd parcheggio ritiro = "+Dati.parcheggioRitiro);
		// A park with no opening-time entries counts as always open, and the pickup time is simply
		// shown.
		if(Dati.parcheggioRitiro!=null && Dati.dataRitiro!=null){
			if(Dati.parcheggioRitiro.systemParkingOpeningTimeData.size()>0){
				cal.setTime(Dati.dataRitiro);
				// Calendar numbers Sunday 1 to Saturday 7, and the shift maps that to Monday 1 to
				// Sunday 7, as in the day table in showOrari. For example, a Sunday gives 1-1 = 0,
				// which becomes 7.
				int i = cal.get(Calendar.DAY_OF_WEEK)-1;
				if(i==0)i=7;
				test=false;
				
				
				// Only slots for the pickup weekday count, and slots with pickupOrReturnID 2
				// (return only) are skipped; a match ends only the inner loop, but test stays
				// true.
				for(Integer key: Dati.parcheggioRitiro.systemParkingOpeningTimeData.keySet()){
					SystemParkingOpeningTimeData timeData=Dati.parcheggioRitiro.systemParkingOpeningTimeData.get(key);
					if(timeData.dayOfWeekID==i)
						for(SystemParkingPickupReturnData orario: timeData.systemParkingPickupReturnData)
							if(orario.pickupOrReturnID!=2)
								if(compareDates(Dati.dataRitiro, orario.openFrom, orario.openTill)){
									test=true;
									break;
								}
				}
				// An unmatched pickup time clears Dati.dataRitiro and the label, so the user must
				// pick again before the form can complete.
				if(!test){
					Dati.dataRitiro=null;
					Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
					btnOrarioRitiro.setText("Orario Ritiro");
					Toast.makeText(getBaseContext(), "Il parcheggio non è disponibile nell'orario di ritiro selezionato", Toast.LENGTH_LONG).show();
					return false;
				}else{
					Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
					btnOrarioRitiro.setText(Dati.dateFormatToView.format(Dati.dataRitiro));
				}
			}else{
				Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
				btnOrarioRitiro.setText(Dati.dateFormatToView.format(Dati.dataRitiro));
			}
		}
		// Same test for the return, which skips slots with pickupOrReturnID 1 (pickup only) and on
		// failure clears Dati.dataConsegna.
		if(Dati.parcheggioConsegna!=null && Dati.dataConsegna!=null)
			if(Dati.parcheggioConsegna.systemParkingOpeningTimeData.size()>0){
				cal.setTime(Dati.dataConsegna);
				int i = cal.get(Calendar.DAY_OF_WEEK)-1;
				if(i==0)i=7;
				test=false;
				
				// Same weekday numbering as the pickup check above, Monday 1 to Sunday 7.
				for(Integer key: Dati.parcheggioConsegna.systemParkingOpeningTimeData.keySet()){
					SystemParkingOpeningTimeData timeData=Dati.parcheggioConsegna.systemParkingOpeningTimeData.get(key);
					if(timeData.dayOfWeekID==i)
						for(SystemParkingPickupReturnData orario: timeData.systemParkingPickupReturnData)
							if(orario.pickupOrReturnID!=1)
								if(compareDates(Dati.dataConsegna, orario.openFrom, orario.openTill)){
									test=true;
									break;
								}
				}
				if(!test){
					Dati.dataConsegna=null;
					Button btnOrarioConsegna=(Button)findViewById(R.id.orarioConsegna);
					btnOrarioConsegna.setText("Orario Consegna");
					Logger.log("ddddd 2");
					Toast.makeText(getBaseContext(), "Il parcheggio non è disponibile nell'orario di consegna selezionato", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		
		return true;
	}
	
	/**
	 * True when the time of day of data lies within from and to, both ends included; the date part
	 * is ignored because all three values are parsed as bare times of day.
	 */
	private boolean compareDates(Date data,String from, String to){
		boolean esito=false;
		int hour = data.getHours();
		int minute = data.getMinutes();
		
		// Builds an unpadded string such as "9:5" for 09:05; parsing numeric fields accepts fewer
		// digits, so it reads as 09:05.
		Date date=parseDate(hour+":"+minute);
		Date dateCompareOne=parseDate(from);
		Date dateCompareTwo=parseDate(to);
		
		// A window such as 08:00–20:00 holds 20:00 itself but not 20:01; a window that crosses
		// midnight, such as 22:00–02:00, matches nothing.
		if(dateCompareOne.compareTo(date)<=0 && dateCompareTwo.compareTo(date)>=0){
			esito=true;
		}
		return esito;
	}
	
	/**
	 * Pattern used by parseDate for every time compared in compareDates.
	 */
	SimpleDateFormat inputParser = new SimpleDateFormat("HH:mm");
	
	/**
	 * Parses a time of day with inputParser; text that cannot be parsed yields new Date(0) instead
	 * of an exception.
	 */
	private Date parseDate(String date) {
		Date date1;
	    try {
	         date1 = inputParser.parse(date);
	    } catch (ParseException e) {
	         date1 = new Date(0);
	    }
	    return date1;
	}
	
	/**
	 * Opens the map for the tapped park button, naming in the "parcheggio" extra which park the
	 * map should set.
	 */
	public void vaiMappa(View target){
		Intent intent=new Intent(this, MappaActivity.class);
		Logger.log("vsc vaiMappa modrunningoneway = "+modRunningOneWay);
		if(modRunningOneWay)
			intent.putExtra("modRunningOneWay",true);
		switch(target.getId()){
			case R.id.parkRitiro:
				intent.putExtra("parcheggio", "Parcheggio Ritiro");
				startActivityForResult(intent, codeMappa);
				break;
			case R.id.parkConsegna:
				Button parcheggioRitiro = (Button) findViewById(R.id.parkRitiro);
				// The return park can be chosen only after a pickup park, so a tap while the
				// pickup label is still its placeholder does nothing.
				if(!parcheggioRitiro.getText().toString().equalsIgnoreCase("Parcheggio Ritiro")){
					intent.putExtra("parcheggio", "Parcheggio Consegna");
					startActivityForResult(intent, codeMappa);
				}
					
				break;
		}
	}
	
	/**
	 * The "orario" extra tells the time picker which of the two dates to set; both results come
	 * back as codeOrario.
	 */
	public void scegliOrario(View target){
		Intent intent=new Intent(this, SceltaOrarioActivity.class);
		switch(target.getId()){
			case R.id.orarioRitiro:
				intent.putExtra("orario", "Orario Ritiro");
				break;
			case R.id.orarioConsegna:
				intent.putExtra("orario", "Orario Consegna");
				break;
		}
		
		startActivityForResult(intent, codeOrario);
	}
	
	/**
	 * Opens the model picker; its result comes back as codeModello.
	 */
	public void scegliModello(View target){
		Intent intent = new Intent(this,SceltaModelloActivity.class);
		startActivityForResult(intent,codeModello);
	}
	
	/**
	 * Counts the five fields whose labels differ from their placeholders, shows each park's hours
	 * button only once that park is set, and lets the return time be tapped only after a pickup
	 * time. The forward button is shown only when count reaches 5 and a pickup park exists; this
	 * method never hides it, which onResume does.
	 */
	private void controlloCampi(){
		int count=0;
		boolean controllo=true;
		Button btnParkRitiro = (Button)findViewById(R.id.parkRitiro);
		Button btnOre = (Button)findViewById(R.id.oreRitiro);
		if(!btnParkRitiro.getText().toString().equalsIgnoreCase("Parcheggio Ritiro")){
			count++;
			btnOre.setVisibility(View.VISIBLE);
		}else{
			controllo=false;
			btnOre.setVisibility(View.GONE);
		}
		
		Button btnParkConsegna = (Button)findViewById(R.id.parkConsegna);
		btnOre = (Button)findViewById(R.id.oreConsegna);
		if(!btnParkConsegna.getText().toString().equalsIgnoreCase("Parcheggio Consegna")){
			count++;
			btnOre.setVisibility(View.VISIBLE);
		}else{
			controllo=false;
			btnOre.setVisibility(View.GONE);
		}
			
		Button oraRitiro = (Button)findViewById(R.id.orarioRitiro);
		Button oraConsegna = (Button)findViewById(R.id.orarioConsegna);
		// Without a pickup time the return time is also reset to its placeholder, so a return
		// cannot stay set on its own.
		if(!oraRitiro.getText().toString().equalsIgnoreCase("Orario Ritiro")){
			count++;
			oraConsegna.setClickable(true);
		}else{
			controllo=false;
			oraConsegna.setClickable(false);
			oraConsegna.setText("Orario Consegna");
		}
		// A return label already set counts even when it was filled before the pickup label, for
		// example by initFromDettagli.
		if(!oraConsegna.getText().toString().equalsIgnoreCase("Orario Consegna")){
			count++;
			oraConsegna.setClickable(true);
		}
		else controllo=false;
		
			
		// The comparison ignores case, so the "Scegli modello" label set in onActivityResult also
		// counts as unset.
		Button btnModello = (Button)findViewById(R.id.modello);
		if(!btnModello.getText().toString().equalsIgnoreCase("Scegli Modello"))
			count++;
		else controllo=false;
		
		Button btnAvanti = (Button)findViewById(R.id.avanti);
		if(count==5 && controllo && Dati.parcheggioRitiro!=null){
			btnAvanti.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Checks the distance for electric cars, then either saves a running reservation directly
	 * (edit of state 4) or requests proposals on a worker thread.
	 */
	public void avanti(View target){
		//controllo distanza
		EditText editDist=(EditText)findViewById(R.id.distanza_modifica_elettrica);
		if(editDist.getVisibility()==View.VISIBLE){
			try{
				Dati.distanza= Integer.parseInt(editDist.getText().toString());
			}catch(Exception e){
				Dati.distanza=-1;
			}
		}
		// A distance greater than 0 is required only when the chosen fuel type is electrical. The
		// field is parsed only when visible (from "dettagli" with an electric car); otherwise the
		// stored Dati.distanza is used.
		if(Dati.distanza<=0 && Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).isElectrical){
			Toast.makeText(this, "Inserire una distanza valida", Toast.LENGTH_LONG).show();
		}else{
			// A reservation in state 4 is saved directly with saveReservationRunning; every other
			// case goes through the proposal request.
			if(from.equalsIgnoreCase("dettagli") && historyItem.reservationStateID==4){
				saveReservationRunning();
			}else{
			
				progDialog = ProgressDialog.show(ParcheggiActivity.this,"","invio richiesta...", true,false);
				// The network call runs off the UI thread. The result reaches uiCallback as
				// message 1, which dismisses the dialog and opens ProposteActivity. On an
				// exception the dialog is dismissed and an error toast shown.
				Thread thrd = new Thread(){
					public void run(){
						try{	
							// The request object is built in the static Dati.retrPropInput, where
							// later screens can read it along with the reply the service stores.
							Dati.retrPropInput=null;
							Dati.retrPropInput=new RetrPropInput();
							// Request IDs are "AND-" followed by the current time in milliseconds,
							// so two requests in the same millisecond share an ID.
							Dati.retrPropInput.requestID="AND-"+new Long(System.currentTimeMillis()).toString();
							Dati.retrPropInput.ticketID=Dati.authOutput.ticketID;
							// Contract comes from the chosen index; on the edit path it is
							// replaced below by the past reservation's own contract.
							Dati.retrPropInput.contractID=Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID;
							Dati.retrPropInput.departureParkingGroupID=Dati.parcheggioRitiro.parkingGroupID;
							Dati.retrPropInput.departureParkingID=Dati.parcheggioRitiro.parkingID;
							// Without one-way support the arrival park is the departure park,
							// whatever is stored as the return park.
							if(isOneWayAllowed){
								Dati.retrPropInput.arrivalParkingID=Dati.parcheggioConsegna.parkingID;
								Dati.retrPropInput.arrivalParkingGroupID=Dati.parcheggioConsegna.parkingGroupID;
							}else{
								Dati.retrPropInput.arrivalParkingID=Dati.parcheggioRitiro.parkingID;
								Dati.retrPropInput.arrivalParkingGroupID=Dati.parcheggioRitiro.parkingGroupID;
							}
							Dati.retrPropInput.rentalTypeID=Dati.parcheggioRitiro.systemRentalTypeData.get(0).rentalTypeID;
							Dati.retrPropInput.carCategoryTypeID=Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).carCategoryTypeID;
							Dati.retrPropInput.carCategoryID=Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).systemCarCategoryData.get(Dati.sceltaCategoria).carCategoryID;
							Dati.retrPropInput.distance=Dati.distanza;
							
							Dati.retrPropInput.reservationStartDate=Dati.dataRitiro;
							Dati.retrPropInput.reservationEndDate=Dati.dataConsegna;
							
							// On the edit path the request carries the old reservation ID as
							// modReservationID, so the proposals refer to that booking.
							if(from.equalsIgnoreCase("dettagli") && historyItem!=null){
								Dati.retrPropInput.modReservationID=historyItem.reservationID;
								Logger.log("reservationID = "+historyItem.reservationID);
								Dati.retrPropInput.contractID=historyItem.contractID;
							}
							
							// Blocking network call on the worker thread; only after it returns is
							// message 1 sent, so uiCallback reads a finished result.
							ReservationService.retrieveReservationProposalService(Dati.retrPropInput);
							uiCallback.sendEmptyMessage(1);
						}catch(Exception e){
							// Any failure, including a missing pickup park or an invalid index
							// while building the request, ends here: the dialog is dismissed and a
							// toast is posted to the UI thread.
							progDialog.dismiss();
							Logger.log("EXC: "+e.getMessage());
							runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(getBaseContext(), "Attenzione! Errore!", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				};
				thrd.start();
			}
		}
	}
	
	/**
	 * Fills the form from a past reservation. For state 4 the pickup park, pickup time and model
	 * are locked, and only the return side stays editable. For electric cars the distance is
	 * asked in any state.
	 */
	public void initFromDettagli(){
		boolean isCarElectrical = false;
		
		modRunningOneWay=false;
		modifica=true;
		int stato=historyItem.reservationStateID;
		
		//contratto utilizzato
		int k=0;
		// Finds the index of the reservation's contract among the user's contracts; with several
		// matches the last one wins, and with none Dati.sceltaContratto keeps its old value.
		for(UserContractData contract:Dati.authOutput.userData.contractData){
			if(contract.contractID==historyItem.contractID)
				Dati.sceltaContratto=k;
			k++;
		}
		
		//selezione regione/provincia
		for(int j=0;j<Dati.retrParkOutput.systemProvinceData.size();j++){
			// Locates the region and city holding the departure park by object identity with the
			// Dati.mapParkingData entry; break leaves only the innermost loop, so the search goes
			// on through the remaining cities and regions.
			for(int z=0;z<Dati.retrParkOutput.systemProvinceData.get(j).systemCityData.size();z++)
				for(SystemParkingData park:Dati.retrParkOutput.systemProvinceData.get(j).systemCityData.get(z).systemParkingData){
					if(park==Dati.mapParkingData.get(historyItem.departureParkingID)){
						Dati.sceltaRegione=j;
						Dati.sceltaCittaRegione=z;
						break;
					}
				}
		}
		
		//titolo procedura
		TextView tit =(TextView)findViewById(R.id.titolo);
		tit.setText("Prenotazione "+historyItem.reservationID);

		//modifico pulsanti
		Button btnParkRitiro = (Button)findViewById(R.id.parkRitiro);
		// The departure and arrival parks are looked up by ID in Dati.mapParkingData, and both are
		// expected to be present there.
		Dati.parcheggioRitiro=Dati.mapParkingData.get(historyItem.departureParkingID);
		btnParkRitiro.setText(Dati.mapParkingData.get(historyItem.departureParkingID).parkingName);
		if(stato==4)
			btnParkRitiro.setEnabled(false);
		
		Button btnParkConsegna = (Button)findViewById(R.id.parkConsegna);
		Dati.parcheggioConsegna=Dati.mapParkingData.get(historyItem.arrivalParkingID);
		btnParkConsegna.setText(Dati.mapParkingData.get(historyItem.arrivalParkingID).parkingName);	
		// In state 4 a round-trip booking keeps its return park too, while a one-way one may still
		// change it.
		if(stato==4 && historyItem.arrivalParkingID==historyItem.departureParkingID)
			btnParkConsegna.setClickable(false);
		// State 4 switches the forward button to "MODIFICA", and avanti then takes the direct-save
		// path.
		if(stato==4){
			//significa che lo può modificare
			modRunningOneWay=true;
			Button buttonModifica = (Button)findViewById(R.id.avanti);
			buttonModifica.setBackgroundResource(R.drawable.tasto_selector);
			buttonModifica.setText("MODIFICA");
		}
		
		Logger.log("vsc park modrunningoneway = "+modRunningOneWay);
		Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
		Dati.dataRitiro=historyItem.reservationStartDate;
		btnOrarioRitiro.setText(Dati.dateFormatToView.format(historyItem.reservationStartDate));
		if(stato==4)
			btnOrarioRitiro.setEnabled(false);
		
		Button btnOrarioConsegna=(Button)findViewById(R.id.orarioConsegna);
		Dati.dataConsegna=historyItem.reservationEndDate;
		btnOrarioConsegna.setText(Dati.dateFormatToView.format(historyItem.reservationEndDate));
		
		Button btnModello=(Button)findViewById(R.id.modello);
		// Here sceltaCategoria holds the category ID itself, which works with loadModello and
		// avanti because systemCarCategoryData is keyed by that ID.
		Dati.sceltaCategoria=historyItem.carCategoryID;
		for(SystemCarCategoryTypeData carCategoryType:Dati.parcheggioRitiro.systemCarCategoryTypeData)
			for(SystemCarCategoryData carCategory:carCategoryType.systemCarCategoryData.values())
				if(carCategory.carCategoryID==historyItem.carCategoryID){
					isCarElectrical = carCategoryType.isElectrical;
					break;
				}
		
		// Fuel type index is set to the position of the type that contains the category; break
		// exits only the key loop, so a later type with the same ID would win.
		for(int i=0;i<Dati.parcheggioRitiro.systemCarCategoryTypeData.size();i++){
			SystemCarCategoryTypeData carType=Dati.parcheggioRitiro.systemCarCategoryTypeData.get(i);
			
			for(Integer key:carType.systemCarCategoryData.keySet()){
				SystemCarCategoryData car=carType.systemCarCategoryData.get(key);
				if(car.carCategoryID==Dati.sceltaCategoria){
					Dati.sceltaAlimentazione=i;
					break;
				}
			}
		}
		// Name comes from the global category map, not from the pickup park's list.
		btnModello.setText(Dati.mapCarCategoryData.get(historyItem.carCategoryID).carCategoryName);
		if(stato==4)
			btnModello.setEnabled(false);
		
		// Any electric-car reservation needs a distance, which starts at -1, so its field is shown.
		if(isCarElectrical)
			((EditText)findViewById(R.id.distanza_modifica_elettrica)).setVisibility(View.VISIBLE);
		// Electric state-4 booking: the distance field and the "MODIFICA" set-up are applied
		// again, for the same reasons as above.
		if(stato==4 && isCarElectrical){//prenotazione può andare in run
			EditText edit = (EditText)findViewById(R.id.distanza_modifica_elettrica);
			edit.setVisibility(View.VISIBLE);
			//significa che lo può modificare
			modRunningOneWay=true;
			Button buttonModifica = (Button)findViewById(R.id.avanti);
			buttonModifica.setBackgroundResource(R.drawable.tasto_selector);
			buttonModifica.setText("MODIFICA");
		}
		
		// The edit path arrives with every field filled, so the forward button is shown at once
		// without waiting for controlloCampi.
		Button btnAvanti=(Button)findViewById(R.id.avanti);
		btnAvanti.setVisibility(View.VISIBLE);
		
		//setto orari
		Button btnOre=(Button)findViewById(R.id.oreRitiro);
		// Same opening-hours button set-up as loadParcheggi, applied to the prefilled parks.
		if(Dati.parcheggioRitiro.systemParkingOpeningTimeData.size()>0){
			btnOre.setClickable(true);
			btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.io_guido_time));
		}else{
			btnOre.setClickable(false);
			btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn24));
		}
		
		btnOre = (Button)findViewById(R.id.oreConsegna);
		if(Dati.parcheggioConsegna.systemParkingOpeningTimeData.size()>0){
			btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.io_guido_time));
		}
		else{
			btnOre.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn24));
		}
	}
	
	/**
	 * Saves the edited running reservation straight to the server on a worker thread, then sends
	 * message 2 so uiCallback reports the status code.
	 */
	public void saveReservationRunning(){
		progDialog = ProgressDialog.show(ParcheggiActivity.this,"","Modifica prenotazione in corso...", true,false);
		Thread thrd = new Thread(){
			public void run(){
				try{
					Dati.savePropInput=null;
					Dati.savePropInput = new SavePropInput();
					Dati.savePropInput.requestID = "AND-"+new Long(System.currentTimeMillis()).toString();
					Dati.savePropInput.ticketID = Dati.authOutput.ticketID;
					// Saved with reservationType 1, keeping the old reservation's contract,
					// virtual rental IDs and reservation ID, and stamped with the current time as
					// reservationTime.
					Dati.savePropInput.reservationType=1;
					Dati.savePropInput.contractID = historyItem.contractID;
					Dati.savePropInput.departureParkingGroupID = Dati.parcheggioRitiro.parkingGroupID;
					Dati.savePropInput.departureParkingID = Dati.parcheggioRitiro.parkingID;
					Dati.savePropInput.rentalTypeID = Dati.parcheggioRitiro.systemRentalTypeData.get(0).rentalTypeID;
					Dati.savePropInput.arrivalParkingGroupID = Dati.parcheggioConsegna.parkingGroupID;
					Dati.savePropInput.arrivalParkingID = Dati.parcheggioConsegna.parkingID;
					Dati.savePropInput.carCategoryID = Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).
					systemCarCategoryData.get(Dati.sceltaCategoria).carCategoryID;
					Dati.savePropInput.distance=Dati.distanza;
					// Unlike the proposal request, this one sends dates as strings converted by
					// XmlUtils.
					Dati.savePropInput.reservationStartDate = XmlUtils.ConvertDateToString(Dati.dataRitiro);
					Dati.savePropInput.reservationEndDate = XmlUtils.ConvertDateToString(Dati.dataConsegna);
					Dati.savePropInput.virtualRentalID=historyItem.virtualRentalID;
					Dati.savePropInput.virtualRentalTypeID=historyItem.virtualRentalTypeID;
					Dati.savePropInput.reservationID=historyItem.reservationID;
					Dati.savePropInput.reservationTime=XmlUtils.ConvertDateToString(Calendar.getInstance().getTime());
					Dati.savePropInput.carCategoryTypeID=Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).carCategoryTypeID;
					
					ReservationService.saveReservationProposalService(Dati.savePropInput);
					uiCallback.sendEmptyMessage(2);
					// Set on the worker right after the message is queued, whatever the status
					// code; uiCallback also sets it on a "200" status.
					Dati.modify=true;
				}catch(Exception e){
					progDialog.dismiss();
					Logger.log("EXC: "+e.getMessage());
					runOnUiThread(new Runnable(){
						public void run(){
							Toast.makeText(getBaseContext(), "Attenzione! Errore!", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		thrd.start();
	}
	
	/**
	 * Lists the opening hours of the park behind the tapped button in a dialog; a park with no
	 * opening-time entries only logs "24h".
	 */
	public void showOrari(View target){
		SystemParkingData park= new SystemParkingData();
		switch(target.getId()){
			case R.id.oreRitiro:
				park=Dati.parcheggioRitiro;
				break;
			case R.id.oreConsegna:
				park=Dati.parcheggioConsegna;
				break;
		}
		// A null park, such as a return park not yet chosen, shows nothing.
		if(park!=null){
			if(park.systemParkingOpeningTimeData.size()>0){
				AlertDialog dialog= new AlertDialog.Builder(this).create();
				// Day IDs 1 to 7 run from Monday to Sunday, the numbering used by the opening-hour
				// checks.
				HashMap<Integer, String> mapGiorni= new HashMap<Integer, String>();
				mapGiorni.put(1, "Lunedì");
				mapGiorni.put(2, "Martedì");
				mapGiorni.put(3, "Mercoledì");
				mapGiorni.put(4, "Giovedì");
				mapGiorni.put(5, "Venerdì");
				mapGiorni.put(6, "Sabato");
				mapGiorni.put(7, "Domenica");
				
				// pickupOrReturnID 0 means pickup and return, 1 pickup only, 2 return only, as the
				// opening-hour checks assume.
				HashMap<Integer, String> mapPossibilita= new HashMap<Integer, String>();
				mapPossibilita.put(0, "Ritiro e consegna");
				mapPossibilita.put(1, "Ritiro");
				mapPossibilita.put(2, "Consegna");
				
				String elenco="ORARI "+park.parkingName.toUpperCase()+":\n";
				// Each weekday entry becomes a separator, the day name, then one line per time
				// slot with its allowed use.
				for(Integer key: park.systemParkingOpeningTimeData.keySet()){
					SystemParkingOpeningTimeData time=park.systemParkingOpeningTimeData.get(key);
					elenco+= "\n-----------\n"+mapGiorni.get(time.dayOfWeekID);
					for(SystemParkingPickupReturnData ore: time.systemParkingPickupReturnData)
						elenco+="\n"+ore.openFrom+" - "+ore.openTill+" ("+mapPossibilita.get(ore.pickupOrReturnID)+")";
				}
				dialog.setMessage(elenco);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",new DialogInterface.OnClickListener (){

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {}
				});
				dialog.show();
			}else{
				Logger.log("24h");
			}
		}
	}
	
	/**
	 * Built as a field initializer on the UI thread, so its messages run there and it may touch
	 * views that the worker threads cannot.
	 */
	private Handler uiCallback= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, so it closes whatever the message code.
			if(progDialog != null) progDialog.dismiss();
			// Code 1: proposals arrived; with at least one proposal ProposteActivity opens,
			// carrying the reservation ID and edit flag on the edit path, and with none a toast is
			// shown.
			if(msg.what==1){
				if(Dati.retrPropOutput.reservationProposalData.size()>0){
						Intent intent=new Intent(ParcheggiActivity.this, ProposteActivity.class);
						if(historyItem!=null){
							intent.putExtra("reservationID",historyItem.reservationID);
							Logger.log("reservationID = "+historyItem.reservationID);
						}
						if(modifica)
							intent.putExtra("modifica", modifica);
						startActivity(intent);
				}
				else
					Toast.makeText(getBaseContext(), "Attenzione! Nessuna proposta trovata!", Toast.LENGTH_SHORT).show();
			}else
				if(msg.what==0){
					// Code 0 re-runs the field check, then clears the time label of any chosen
					// park the server marks unavailable.
					controlloCampi();
					if(Dati.parcheggioRitiro!=null && !Dati.parcheggioRitiro.available){
						Button btnOrarioRitiro=(Button)findViewById(R.id.orarioRitiro);
						btnOrarioRitiro.setText("Orario Ritiro");
						Logger.log("ddddd avail 1");
						Toast.makeText(getBaseContext(), "Il parcheggio non è disponibile negli orari selezionati!", Toast.LENGTH_SHORT).show();
					}
					if(Dati.parcheggioConsegna!=null && !Dati.parcheggioConsegna.available){
						Button btnOrarioConsegna=(Button)findViewById(R.id.orarioConsegna);
						btnOrarioConsegna.setText("Orario Consegna");
						Logger.log("ddddd avail 2");
						Toast.makeText(getBaseContext(), "Il parcheggio non è disponibile negli orari selezionati!", Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what==2){
					try{
						// Code 2: a status containing "200" is success, any other non-empty status
						// is shown through Dati.mappaErrori, and an empty one is reported as a
						// network error.
						if(Dati.savePropOutput.statusCode.contains("200")){
							Dati.modify=true;
							Toast.makeText(getBaseContext(), "Modifica effettuata con successo!", Toast.LENGTH_SHORT).show();
						} else if (Dati.savePropOutput.statusCode.length()>0){
							Toast.makeText(getBaseContext(), "Attenzione! "+ Dati.mappaErrori.get(Dati.savePropOutput.statusCode), Toast.LENGTH_LONG).show();	
						}else
							Toast.makeText(getBaseContext(), "Attenzione! Errore di rete!", Toast.LENGTH_LONG).show();
					}catch(Exception e){}
				}
		}
	};
}
