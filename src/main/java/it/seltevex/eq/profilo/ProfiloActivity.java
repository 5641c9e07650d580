/*
 * Shows and edits the signed-in user's profile. The saved mail and password are shown read-only,
 * two toggles mirror stored preferences, and spinners for favourite contract and favourite parking
 * are filled from the shared Dati state. After a spinner's first, programmatic selection, each
 * user pick is validated and passed to changeUserProfile, which fills Dati.updateInput and calls
 * update. update runs UserService.updateUserProfileService on a background thread and posts
 * message 0 to uiCallback. When the returned status contains "200", uiCallback writes the pending
 * choice back into Dati or SharedPreferences, using changeThing to know which kind of change was
 * sent.
 */
package it.seltevex.eq.profilo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.seltevex.eq.IcsMobActivity;
import it.seltevex.eq.R;
import it.seltevex.eq.login.model.Citta;
import it.seltevex.eq.system.model.SystemCityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.system.model.SystemProvinceData;
import it.seltevex.eq.user.UserService;
import it.seltevex.eq.user.model.UpdateInput;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.user.model.UserParkingData;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ProfiloActivity extends Activity {	
	
	EditText etMail;
	EditText etPsw;
	private ProgressDialog progDialog;
	Spinner spinnerContratto;
	Spinner spinnerParcheggio;
	Spinner spinnerCitta;
	/**
	 * Parking chosen in the parking spinner; changeUserProfile sends it, and uiCallback copies it
	 * into Dati.favPark on success.
	 */
	SystemParkingData favoritePark=null;
	/**
	 * isFirstPark and isFirstContract swallow the first onItemSelected of their spinner, which
	 * fires for the selection set in onCreate, so opening the screen sends no update.
	 */
	boolean isFirstPark=true;
	boolean isFirstContract=true;
	boolean isFirstCity=true;
	
	
	/**
	 * Read from Dati when the activity is constructed; onCreate then replaces pswSalvata with the
	 * value stored in preferences.
	 */
	String mailSalvata=Dati.authOutput.userData.mail;
	String pswSalvata=Dati.authInput.password;
	
	/**
	 * Parkings sorted by name; the parking spinner's position is used directly as an index into
	 * this vector.
	 */
	Vector<SystemParkingData> totPark = new Vector<SystemParkingData>();
	
	/**
	 * Pending change kind read by uiCallback on success: -1 mail/password, 0 contract, 1 parking;
	 * -2 before any change.
	 */
	int changeThing=-2;
	
	/**
	 * Index into contractData, or -1 for none; it is the contract spinner position minus one
	 * because of the "Seleziona" header.
	 */
	int positionContract=-1;
	
	Vector<String> elemPark=new Vector<String>();
	
	/**
	 * City index restored by uiCallback when a 200 message arrives with no authOutput.
	 */
	int lastCity=0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilo);
		
		// Same preferences file used by loginAuto, logout and uiCallback.
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
		
		pswSalvata=settings.getString("password", "");
	
		etMail=(EditText)findViewById(R.id.userEdit);
		etMail.setText(mailSalvata);
		etMail.setEnabled(false);
		etPsw=(EditText)findViewById(R.id.pswEdit);
		etPsw.setText(pswSalvata);
		etPsw.setEnabled(false);
		
		if(!Dati.authOutput.userData.modifyAlloweed){
			etMail.setEnabled(false);
			etPsw.setEnabled(false);
		}
			
	
		
		// Seeds the request with the current credentials so later profile updates carry them even
		// when unchanged.
		Dati.updateInput.securityData.mail=etMail.getText().toString();
		Dati.updateInput.securityData.password=etPsw.getText().toString();
		
		
		ToggleButton toggle = (ToggleButton)findViewById(R.id.toggleButton1);
	    boolean login = settings.getBoolean("loginAutomatico" , false);
	    toggle.setChecked(login);
	    
	    toggle = (ToggleButton)findViewById(R.id.toggleButton2);
	    login = settings.getBoolean("checkLocation", false);
	    toggle.setChecked(login);
			
		
		Vector<String> elem = new Vector<String>();
		
		// The header entry shifts every contract down by one: contractData index 2 shows at
		// spinner position 3.
		if(Dati.authOutput.userData.contractData.size()>0) elem.add("Seleziona");
		
		
		
		
		int j=0;
		// Reset first so it stays -1 when no contract matches the stored favourite ID.
		Dati.sceltaContrattoPreferito=-1;
		for(UserContractData contr:Dati.authOutput.userData.contractData) {
			elem.add(""+contr.contractID+" - "+contr.contractTypeName);
			if(contr.contractID==Dati.authOutput.userData.userProfileData.favoriteContractID){
				Dati.sceltaContrattoPreferito=j;				
			}
			j++;
		}
		
		spinnerContratto = (Spinner) findViewById(R.id.contratto);
		
		CustomArrayAdapter<String> adapterC = new CustomArrayAdapter<String>(this, elem);
		adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerContratto.setAdapter(adapterC);
		spinnerContratto.setPrompt("Scegli il contratto");
		spinnerContratto.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Position 0 is the header and clears the favourite contract.
				if(position>0){
					Dati.updateInput.profileData.favoriteContractID=Dati.authOutput.userData.contractData.get(position-1).contractID;
				}else{
					Dati.sceltaContrattoPreferito =-1;
					Dati.updateInput.profileData.favoriteContractID =-1;
				}
				
				positionContract=position-1;
				
				if(isFirstContract)
					isFirstContract=false;
				else{
					changeThing=0;
					// A contract whose contractStateID is not 1 is refused; positionContract
					// reverts to the stored favourite and no request is sent.
					if(position>0 && Dati.authOutput.userData.contractData.get(positionContract).contractStateID!=1){
						Toast.makeText(ProfiloActivity.this, "Impossibile salvare un contratto scaduto come preferito !", Toast.LENGTH_LONG).show();
						positionContract=Dati.sceltaContrattoPreferito;
					}else{
						if(positionContract>=0){
							// Scans every city's parkings for one whose allowedContractID lists
							// the chosen contract; the inner break leaves the parking loop and the
							// one below leaves the city loop.
							boolean parkfound=false;
							for (SystemProvinceData province: Dati.retrParkOutput.systemProvinceData) for (SystemCityData city: province.systemCityData) {
								for (SystemParkingData park: city.systemParkingData) {
									if(park.allowedContractID.contains(Dati.authOutput.userData.contractData.get(positionContract).contractID)){
										parkfound=true;
										break;
									}
								}
								if(parkfound) break;
							}
							if(parkfound){		
								changeUserProfile();
							}else{
								Toast.makeText(ProfiloActivity.this,"Impossibile salvare un contratto senza parcheggi abilitati come preferito!",Toast.LENGTH_LONG).show();
								positionContract=Dati.sceltaContrattoPreferito;
							}
						}else{
							changeUserProfile();
						}
					}
				}
				
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		// Preselects the stored favourite. An expired contract or a -1 index falls back to -1:
		// get(-1) throws and the catch sets -1, so the spinner shows the header.
		positionContract=Dati.sceltaContrattoPreferito;
		
		try{
			if(Dati.authOutput.userData.contractData.get(positionContract).contractStateID!=1){
				positionContract=-1;
			}
		}
		catch(Exception e){positionContract=-1;}
		
		// This programmatic selection causes the listener call that isFirstContract swallows.
		spinnerContratto.setSelection(positionContract+1);
		
		elemPark = new Vector <String>();
		
		int posFav=0;
		
		totPark.removeAllElements();
		
		
		// When the stored favourite parking is not in mapParkingData, a blank first entry is shown
		// instead of a real parking.
		if (!Dati.mapParkingData.keySet().contains(Dati.authOutput.userData.userProfileData.favoriteParking.parkingID)) elemPark.add("");
		
		if(Dati.mapParkingData.size()>0){
			
			
			for(Integer key: Dati.mapParkingData.keySet()){
				SystemParkingData park = Dati.mapParkingData.get(key);
				totPark.add(park);
			}
			
			// Case-insensitive name order, so the spinner is alphabetical.
			Collections.sort(totPark, new ParkComparator());
			
			for(SystemParkingData park: totPark){
				elemPark.add(park.parkingName);
				// posFav is set only when Dati.favPark exists and the stored favourite is present
				// in the map; otherwise it stays 0.
				if(Dati.favPark!=null&&park.parkingID==Dati.favPark.parkingID&&Dati.mapParkingData.keySet().contains(Dati.authOutput.userData.userProfileData.favoriteParking.parkingID)) posFav= totPark.indexOf(park);
			}
		}
		
		CustomArrayAdapter<String> adapterR= new CustomArrayAdapter<String>(this, elemPark);
		adapterR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerParcheggio = (Spinner) findViewById(R.id.parcheggio);
		spinnerParcheggio.setAdapter(adapterR);
		spinnerParcheggio.setPrompt("Scegli il parcheggio preferito");
		
		// Gives favoritePark a value before any pick, so changeUserProfile has a parking to send.
		if(totPark.size()>0) favoritePark=totPark.get(posFav);
		
		
		spinnerParcheggio.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				
				if(isFirstPark){
					isFirstPark=false;
					// The blank entry is removed from the backing vector after the first selection
					// event.
					if (!Dati.mapParkingData.keySet().contains(Dati.authOutput.userData.userProfileData.favoriteParking.parkingID))elemPark.remove(0);
				}else{
					changeThing=1;
					favoritePark=totPark.get(position);
					// A request goes out only if the pick differs from Dati.favPark, or if the
					// stored favourite is missing from the map.
					if(Dati.favPark==null||(favoritePark.parkingID!=Dati.favPark.parkingID)||(!Dati.mapParkingData.keySet().contains(Dati.authOutput.userData.userProfileData.favoriteParking.parkingID)    )){
						changeUserProfile();
					}
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		spinnerParcheggio.setSelection(posFav, false);
		
		// Collects city names from Dati.elencoCitta in list order.
		Vector<String> elemCit = new Vector <String>();
		
		for(int i=0; i<Dati.elencoCitta.size(); i++){
			Citta citta=Dati.elencoCitta.get(i);
			elemCit.add(citta.name);
		}

	}
	public class ParkComparator implements Comparator<SystemParkingData>{

		@Override
		public int compare(SystemParkingData park1, SystemParkingData park2) {
			// Lowercases both names with the default locale before comparing.
			return park1.parkingName.toLowerCase().compareTo(park2.parkingName.toLowerCase());
		}
		
	}
	
	/**
	 * Marks the change as -1 so that on success uiCallback saves the mail and password; the fields
	 * are copied only when they differ, ignoring case, from the saved values.
	 */
	public void changeUserSecurity(){
		changeThing=-1;
		
		if(Dati.updateInput==null) Dati.updateInput=new UpdateInput();
		
		Logger.log("requestID: "+Dati.authInput.requestID);
		// Each request gets a fresh ID, e.g. millis 12345 gives "AND-12345".
		Dati.updateInput.requestID = "AND-" + System.currentTimeMillis();
		Dati.updateInput.ticketID = Dati.authOutput.ticketID;
		
		if((!etMail.getText().toString().equalsIgnoreCase(mailSalvata))||(!etPsw.getText().toString().equalsIgnoreCase(pswSalvata))){
			Dati.updateInput.securityData.mail=etMail.getText().toString();
			Dati.updateInput.securityData.password=etPsw.getText().toString();
		}
		
		update();
	}
	
	public void changeUserProfile(){
		Dati.refresh=true;
		try{
			if(Dati.updateInput==null) Dati.updateInput=new UpdateInput();
			
			Dati.updateInput.requestID = "AND-" + System.currentTimeMillis();
			Dati.updateInput.ticketID = Dati.authOutput.ticketID;
			
			if(positionContract>=0){
				Dati.updateInput.profileData.favoriteContractID=Dati.authOutput.userData.contractData.get(positionContract).contractID;
			}else Dati.updateInput.profileData.favoriteContractID=-1;
			
			// If favoritePark is null, the exception is caught by the outer catch and update is
			// never called.
			Dati.favPark=Dati.mapParkingData.get(favoritePark.parkingID);
			try{
				// Any out-of-range region or city index falls back to an empty UserParkingData.
				Dati.updateInput.profileData.favoriteParking=new UserParkingData(Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.get(Dati.sceltaCittaRegione).cityID, favoritePark.parkingID);
			}catch(Exception e){
				
				Dati.updateInput.profileData.favoriteParking=new UserParkingData();
			}
			
			update();
			
		}catch (Exception e) {e.printStackTrace();}
	}
	
	private void update() {
		
		// Indeterminate, cancelable dialog shown until uiCallback or the failure path dismisses
		// it.
		progDialog = ProgressDialog.show(ProfiloActivity.this, "",
				"Aggiornamento dati utente in corso...", true, true);
		Thread t = new Thread() {
			public void run() {

				try {
					// Blocking call on the worker thread; on success message 0 is posted. On an
					// exception the dialog is dismissed and no message is posted.
					UserService.updateUserProfileService(Dati.updateInput);
					uiCallback.sendEmptyMessage(0);
				} catch (Exception error) {
					progDialog.dismiss();
				}

			}

		};
		t.start();
	}
	
	/**
	 * Created on the main thread with the activity, so messages are handled on the UI thread.
	 */
	private Handler uiCallback = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	      progDialog.dismiss();
	      // Code 100 saves the selected city's name and points the Constant service URLs at that
	      // city's endpoints.
	      if (msg.what==100){
	    	  SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
		      SharedPreferences.Editor editor = settings.edit();
		      editor.putString("city", Dati.elencoCitta.get(Dati.sceltaCitta).name);
		      editor.commit();
		      
		      Constant.citta=Dati.elencoCitta.get(Dati.sceltaCitta).name.toLowerCase();
					
			  Constant.user_url=Dati.elencoCitta.get(Dati.sceltaCitta).userServiceUrl;
			  Constant.command_url=Dati.elencoCitta.get(Dati.sceltaCitta).commandServiceUrl;
			  Constant.system_url=Dati.elencoCitta.get(Dati.sceltaCitta).systemServiceUrl;
			  Constant.reservation_url=Dati.elencoCitta.get(Dati.sceltaCitta).reservationServiceUrl;
	      }
	      else if (msg.what == 200) {
	    	  String msgToast="Errore di rete! Assicurarsi di essere sotto copertura.";
	    	  int duration=Toast.LENGTH_SHORT;
	    	  
	    	  // With no authOutput, the previous city (lastCity) and its URLs are restored;
	    	  // otherwise the toast text comes from mappaErrori keyed by the status code.
	    	  if(Dati.authOutput==null){
	    		  msgToast="Città non valida!";
	    		  Dati.sceltaCitta=lastCity;
	    		  isFirstCity=true;
	    		  Constant.citta=Dati.elencoCitta.get(Dati.sceltaCitta).name.toLowerCase();
					
				  Constant.user_url=Dati.elencoCitta.get(Dati.sceltaCitta).userServiceUrl;
				  Constant.command_url=Dati.elencoCitta.get(Dati.sceltaCitta).commandServiceUrl;
				  Constant.system_url=Dati.elencoCitta.get(Dati.sceltaCitta).systemServiceUrl;
				  Constant.reservation_url=Dati.elencoCitta.get(Dati.sceltaCitta).reservationServiceUrl;
	    	  }
	    	  else if(Dati.authOutput.statusCode.toString().length()>0) {msgToast=Dati.mappaErrori.get(Dati.authOutput.statusCode);duration=Toast.LENGTH_LONG;}
	    	  Toast.makeText(getBaseContext(), msgToast,duration).show();
	      }
	      else if (msg.what == 0) {
	    	  String alert="Aggiornamento avvenuto con successo!";
	    	  int duration=Toast.LENGTH_SHORT;
	    	  
	    	  // Success is judged by the status code containing "200".
	    	  if(Dati.updateOutput.statusCode.contains("200")){
	    		  // The password is saved to preferences; the mail is stored only in
	    		  // Dati.authOutput.
	    		  if(changeThing==-1){
	    			  SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
	    		      SharedPreferences.Editor editor = settings.edit();
	    		      
	    		      	mailSalvata=Dati.updateInput.securityData.mail;
						pswSalvata=Dati.updateInput.securityData.password;
						
						Dati.authOutput.userData.mail=mailSalvata;
						
						editor.putString("password", pswSalvata);
	
	    		      editor.commit();
	    		  }else if(changeThing==0||changeThing==1){
	    			  	// Commits the pending contract index and parking into Dati, which later
	    			  	// comparisons in the parking listener rely on.
	    			  	Dati.sceltaContrattoPreferito=positionContract;
	    			  	Dati.favPark=favoritePark;
	    		  }
	    		  
	    	  	}else {alert=Dati.mappaErrori.get(Dati.updateOutput.statusCode);duration=Toast.LENGTH_LONG;}
	    	  Toast.makeText(getBaseContext(), alert, duration).show();
	      }
	    }
	};
	
	/**
	 * Click handler for both toggles; the view ID selects which preference key receives the
	 * checked state.
	 */
	public void loginAuto(View target) {
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
		switch (target.getId()) {
			case R.id.toggleButton1:
				editor.putBoolean("loginAutomatico", ((ToggleButton)target).isChecked());
				break;
				
			case R.id.toggleButton2:
				editor.putBoolean("checkLocation", ((ToggleButton)target).isChecked());
				break;
				
				default:
					break;
		}
		
	    
	    editor.commit();
	    
	}
	
	/**
	 * Asks for confirmation. "Sì" turns off automatic login and returns to IcsMobActivity with
	 * CLEAR_TOP and the "fromProfilo" extra; "No" only closes the dialog.
	 */
	public void logout(View target) {
		android.app.AlertDialog dialog; 
		dialog = new android.app.AlertDialog.Builder( this ).create(); 
		dialog.setMessage("Confermi l'operazione di Logout?"); 
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sì", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("loginAutomatico", false);
				editor.commit();
				
				Intent intent = new Intent(ProfiloActivity.this, IcsMobActivity.class);
				intent.putExtra("fromProfilo", true);
				
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				
			} 
		}); 
		
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				
			} 
		}); 
		
		dialog.show(); 
	}
	
	/**
	 * Drop-down rows reuse the simple_spinner_item layout from getView, with a 50-pixel minimum
	 * height and 18sp vertically centred text.
	 */
	static class CustomArrayAdapter<T> extends ArrayAdapter<T>{

	    public CustomArrayAdapter(Context ctx, Vector<T> objects) {
	        super(ctx, android.R.layout.simple_spinner_item, objects);
	    }
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	View view = super.getView(position, convertView, parent);
	    	view.setMinimumHeight(50);
	    	TextView text = (TextView) view.findViewById(android.R.id.text1);
	    	text.setGravity(Gravity.CENTER_VERTICAL);
	    	text.setTextSize(18);
	    	return view;
	    }

	}
	

}
