/*
 * Shows a booking screen with contract, region and city spinners and two buttons that open
 * ParcheggiActivity. When not opened from login, a background thread downloads the city list, and
 * the handler picks the saved city, sets the service URLs in Constant and starts a download with
 * the saved credentials, which reports back to the same handler. The choices are shared through
 * static fields of Dati. Picking a contract enables the buttons and rebuilds the region spinner,
 * picking a region fills the city spinner with cities that have a parking for that contract, and
 * picking a city stores its index. refreshView and controlFavePark preselect the favourite
 * parking's contract and region.
 */
package it.seltevex.eq.prenota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.IcsMobActivity;
import it.seltevex.eq.R;
import it.seltevex.eq.login.LoginActivity;
import it.seltevex.eq.login.model.Citta;
import it.seltevex.eq.system.model.SystemCityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.system.model.SystemProvinceData;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.XmlUtils;
import it.seltevex.eq.utils.download;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class PrenotaActivity extends Activity {

	/**
	 * Backing list of the region adapter, filled with province names in retrParkOutput order by
	 * message 400, so a spinner position equals a province index.
	 */
	Vector<String> elemRegion = new Vector<String>();
	/**
	 * Cities of the selected region that have at least one parking accepting the selected
	 * contract, in province order; the city spinner shows exactly these.
	 */
	Vector<SystemCityData> vectorCittaDelContratto = new Vector<SystemCityData>();
	/**
	 * True until the first loadView; refreshView does nothing with Dati.refresh while it is still
	 * true.
	 */
	boolean create=true;
	/**
	 * When true, a region selection calls Dati.annullaScelte; controlFavePark sets it false so the
	 * selection it prepares survives one region change, after which the listener sets it true
	 * again.
	 */
	boolean annulla=true;
	int messageAvailHandler=-1;
	boolean startAnError=false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prenota);
        // Coming from login the data is already loaded, so the view is built at once; otherwise
        // the city list is fetched first.
        boolean isFromLogin=getIntent().getBooleanExtra("isFromLogin", false);
        if(!isFromLogin){
        	progDialog = ProgressDialog.show(this, "", "caricamento dati in corso...",true,false);
        	// Network work runs off the UI thread, and results reach the views only through
        	// uiCallback, which was created on the main thread.
        	Thread thrd = new Thread() {
	            public void run() {
	            	try {
	            		
	            		// The old list is emptied and then replaced, so the parse below starts
	            		// from an empty list.
	            		Dati.elencoCitta.clear();
	            		Dati.elencoCitta = new ArrayList<Citta>(0);
	            		URL urlCitta = new URL(Constant.url_citta);
	                    XmlPullParser parser = Xml.newPullParser();
	                    // The try-with-resources block closes the stream even when parsing throws.
	                    try (InputStream in = urlCitta.openConnection().getInputStream()) {
	                        parser.setInput(in, null);
	                        XmlUtils.parserListCitta(parser);
	                    }
	                    // Message 300 makes the handler choose the city and start the login
	                    // download.
	                    uiCallback.sendEmptyMessage(300);
	            	}catch(Exception e) {
	            		// On failure the dialog is closed and the network error shown; no message is
	            		// sent, so the view is not loaded.
	            		progDialog.dismiss();
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				Toast.makeText(getBaseContext(), "Errore di rete! Assicurarsi di essere sotto copertura.", Toast.LENGTH_SHORT).show();
	            			}
	            		});
	            	}
	            }
	        };
	        thrd.start();
        }else{
        	loadView();
        }
    }
    
    /**
     * Resets the region and city lists, then wires all three spinners. The region and city
     * spinners start empty and are filled later: message 400 fills the regions, and each region
     * selection rebuilds the cities. On the first call only, it also looks up the favourite
     * parking and runs refreshView.
     */
    public void loadView(){
    	
   	 elemRegion.clear();
	 vectorCittaDelContratto.clear();
    	

   	 /*
   	  * Rimpire lo spinner regione
   	  */

	 CustomArrayAdapter<String> adapterRegione = new CustomArrayAdapter<String>(this, elemRegion);
	 adapterRegione.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 Spinner spinnerRegione = (Spinner) findViewById(R.id.regioneSpinner);
	 spinnerRegione.setAdapter(adapterRegione);
	 
	 
	 spinnerRegione.setPrompt("Scegli la regione");
	 spinnerRegione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 public void onNothingSelected(AdapterView<?> arg0) {}
		 public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			 
			 // Position is used directly as a province index, which holds because elemRegion is
			 // built in province order.
			 if(annulla){
				 Dati.annullaScelte();
			 }

			 vectorCittaDelContratto.clear();
			 // For each city of the chosen province, the city is kept if any of its parkings lists
			 // the current contract's ID. The contains check stops duplicates: a city with two
			 // matching parkings is added once.
			 for(int i=0; i<Dati.retrParkOutput.systemProvinceData.get(position).systemCityData.size();i++){
				 // di questa provincia prendere solo quelli relativi al contratto
				 for(SystemParkingData park : Dati.retrParkOutput.systemProvinceData.get(position).systemCityData.get(i).systemParkingData)
					 if(park.allowedContractID.contains(Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID)){
						 // se mai non erano stati aggiunti
						 if(!vectorCittaDelContratto.contains(Dati.retrParkOutput.systemProvinceData.get(position).systemCityData.get(i)))
							 vectorCittaDelContratto.add(Dati.retrParkOutput.systemProvinceData.get(position).systemCityData.get(i));
					 }
			 }
			 
			 if(Dati.favouritePark!=null){
				 // k counts cities in the filtered list, so Dati.sceltaCittaRegione becomes the
				 // position of the favourite parking's city in the city spinner. If the city is
				 // absent, the previous value is kept; with no favourite it is reset to 0 below.
				 int k=0;
				 for(SystemCityData cityData : vectorCittaDelContratto){
					 for(SystemParkingData parking : cityData.systemParkingData)
						 if(parking.parkingID==Dati.favouritePark.parkingID){
							 Dati.sceltaCittaRegione=k;
						 }
					 k++;
				 }
			 }
			 if(Dati.favouritePark==null)Dati.sceltaCittaRegione=0;
			 annulla=true;
			
			 /*
			  * Rimpire lo spinner città
			  */
			 Vector<String> elemCity = new Vector<String>();
			 for(SystemCityData cityData : vectorCittaDelContratto)
				 elemCity.add(cityData.cityName);
			 CustomArrayAdapter<String> adapterCitta = new CustomArrayAdapter<String>(PrenotaActivity.this, elemCity);
			 adapterCitta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 Spinner spinnerCitta = (Spinner) findViewById(R.id.cittaSpinner);
			 spinnerCitta.setAdapter(adapterCitta);
					
			 // Re-finds the province by name. With distinct names this gives the same index as
			 // position.
			 Dati.sceltaRegione=position;
			 for(int i=0; i< Dati.retrParkOutput.systemProvinceData.size();i++){
				 SystemProvinceData provinceData = Dati.retrParkOutput.systemProvinceData.get(i);
				 if(provinceData.provinceName.equals(elemRegion.get(position))){Dati.sceltaRegione=i;break;}
			 }
			 // The value here is a position in the filtered list. The city listener then turns it
			 // into an index in the region's full city list.
			 spinnerCitta.setSelection(Dati.sceltaCittaRegione);
												
		 }
	 });
	 
	 /*
	  * Rimpire lo spinner citta
	  */
	 Vector<String> elemCity = new Vector<String>();
	 for(SystemCityData cityData : vectorCittaDelContratto)
		 elemCity.add(cityData.cityName);
	 CustomArrayAdapter<String> adapterCitta = new CustomArrayAdapter<String>(PrenotaActivity.this, elemCity);
	 adapterCitta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 Spinner spinnerCitta = (Spinner) findViewById(R.id.cittaSpinner);
	 spinnerCitta.setAdapter(adapterCitta);

	 
	 spinnerCitta.setPrompt("Scegli la citt\u00e0");
	 spinnerCitta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 public void onNothingSelected(AdapterView<?> arg0) {}
		 public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			 
		   
			 // Temporary value that is replaced as soon as the identity match below succeeds.
			 Dati.sceltaCittaRegione = position;
			 // scegliere nel retrParkOutput la città giusta in base agli indici scelti
			 for(int i=0; i<Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.size(); i++){
				 SystemCityData cityData = Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.get(i);
				 // Compares by reference, not equals(): the filtered city list holds the same
				 // SystemCityData objects as retrParkOutput, so identity finds the city's index
				 // within the chosen region. Afterwards Dati.sceltaCittaRegione is an index into the
				 // full city list of the region, not into the spinner.
				 if(cityData == vectorCittaDelContratto.get(position)){
					 Dati.sceltaCittaRegione=i;
					 break;
				 }
			 }
			 
			 
		 }
	 });
	
	 /*
	  * Rimpire lo spinner contratti
	  */

	 Vector<String> elem = new Vector<String>();
	 // Each entry reads as contract ID, a dash, then the type name, in contractData order, so
	 // spinner position equals the contract index.
	 if(Dati.authOutput.userData.contractData.size()>0)
		 for(UserContractData contr : Dati.authOutput.userData.contractData)
			 elem.add(contr.contractID+" - "+contr.contractTypeName);
	 
	 CustomArrayAdapter<String> adapterContratti = new CustomArrayAdapter<String>(this, elem);
	 adapterContratti.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 Spinner spinnerContratti = (Spinner) findViewById(R.id.contrattiSpinner);
	 spinnerContratti.setAdapter(adapterContratti);
	 
	 
	 spinnerContratti.setPrompt("Scegli il contratto con cui effettuare la prenotazione");
	 spinnerContratti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		 public void onNothingSelected(AdapterView<?> arg0) {}
		 public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			 sceltoContratto(position,false);					
		 }
	 });
		
	 // Runs once per activity. It finds the mapParkingData entry whose parkingID matches the
	 // profile's favourite parking, stores it as Dati.favPark, and sets Dati.refresh so that
	 // refreshView, called now that create is false, applies it.
	 if(create){
		 create=false;
		 if(Dati.mapParkingData.size()>0){
			 for(Integer key:Dati.mapParkingData.keySet()){
				 SystemParkingData park = Dati.mapParkingData.get(key);
				 if(park.parkingID==Dati.authOutput.userData.userProfileData.favoriteParking.parkingID){
					 Dati.favPark=park;
					 Dati.refresh=true;
					 refreshView();
					 break;
				 }
			 }
		 }
	 }
    }

    @Override
    public void onResume(){
    	super.onResume();
    	refreshView();
    }
    
    /**
     * Picks the contract to select. The first block runs only when Dati.refresh is set, and
     * consumes the flag. The second block runs whenever a favourite parking exists, and it drives
     * the contract spinner and sceltoContratto.
     */
    private void refreshView(){
		 Spinner spinnerContratti = (Spinner) findViewById(R.id.contrattiSpinner);
    	if(Dati.refresh && !create){
    		Dati.refresh=false;
    		 // With no preferred contract and no favourite, contract 0 is used and also stored as
    		 // preferred.
    		 if(Dati.sceltaContrattoPreferito==-1 && Dati.favPark==null){
    			 Dati.sceltaContrattoPreferito=0;
    			 Dati.sceltaContratto=Dati.sceltaContrattoPreferito;
    		 }else if(Dati.sceltaContrattoPreferito!=-1 && Dati.favPark==null){
    			 Dati.sceltaContratto=Dati.sceltaContrattoPreferito;
    		 }else if(Dati.favPark!=null){
    			 if(Dati.sceltaContrattoPreferito==-1){
    				 // This loop does not break, so the last active contract (state 1) that
    				 // accepts the favourite parking wins. For example, if contracts 0 and 2 both
    				 // qualify, the preferred contract becomes 2. If none qualifies, the preferred
    				 // value stays -1 and contract 0 is chosen.
    				 for(UserContractData contract : Dati.authOutput.userData.contractData){
    					 if(contract.contractStateID==1)
    					 if(Dati.favPark.allowedContractID.contains(contract.contractID)){
    						 Dati.sceltaContrattoPreferito = Dati.authOutput.userData.contractData.indexOf(contract);
    						 Dati.sceltaContratto=Dati.sceltaContrattoPreferito;
    					 }
    				 }
    				 if(Dati.sceltaContrattoPreferito==-1){
    					 Dati.sceltaContratto=0;
    				 }
    			 }else Dati.sceltaContratto=Dati.sceltaContrattoPreferito;
				 UserContractData contract = Dati.authOutput.userData.contractData.get(Dati.sceltaContratto);
				 // If the chosen contract cannot use the favourite parking, Dati.favouritePark is
				 // cleared, so the region listener resets the city index to 0.
				 if(!controlFavePark(contract)){
					 Dati.favouritePark=null;
				 }	
    		 }    		
    	}
    	
    	if(Dati.authOutput!=null){
	   		 // Unlike the loop above, this one stops at the first active contract that accepts the
	   		 // favourite parking. It runs only while no preferred contract is stored. When the
	   		 // first block has just stored one, the else-if branch runs instead.
	   		 if(Dati.sceltaContrattoPreferito==-1 && Dati.favPark!=null){
			 for(UserContractData contract : Dati.authOutput.userData.contractData){
				 if(contract.contractStateID==1)
				 if(Dati.favPark.allowedContractID.contains(contract.contractID)){
					 Dati.sceltaContratto = Dati.authOutput.userData.contractData.indexOf(contract);
					 spinnerContratti.setSelection(Dati.sceltaContratto);
					 // Region and city of the favourite parking, as in the refresh above.
					 controlFavePark(contract);
					 sceltoContratto(Dati.sceltaContratto,false);
					 break;
				 }
			 }
	   		}else if(Dati.sceltaContrattoPreferito!=-1 && Dati.favPark!=null){
	   			spinnerContratti.setSelection(Dati.sceltaContrattoPreferito);
	   			sceltoContratto(Dati.sceltaContrattoPreferito,false);
	   		}
    	}
    }
    
    /**
     * Searches every province, city and parking for a parking with the favourite's ID that accepts
     * the given contract. On the first hit, it points the region choice at that province, resets
     * the city index, and replaces favPark with the object from retrParkOutput. A parking with
     * that ID that refuses the contract does not stop the search. If nothing matches, it returns
     * false and changes nothing.
     */
    public boolean controlFavePark(UserContractData contract) {
           
    	for(int i=0; i< Dati.retrParkOutput.systemProvinceData.size();i++){
    		SystemProvinceData p = Dati.retrParkOutput.systemProvinceData.get(i);
    		for(int j=0; j<p.systemCityData.size(); j++){
    			SystemCityData c = p.systemCityData.get(j);
    			for(SystemParkingData park : c.systemParkingData){
    				if(park.parkingID==Dati.favPark.parkingID){
    					if(park.allowedContractID.contains(contract.contractID)){
    						annulla=false;
    						Dati.sceltaRegione=i;
    						Dati.sceltaCittaRegione=0;
    						Dati.favPark=park;
    						Dati.favouritePark=Dati.favPark;
    						return true;	
    					}
    				}
    			}
    		}
    	}
    	
        
	return false;
    }
    
    
    /**
     * Stores the contract index, then enables both buttons only if the contract's state is 1 and
     * at least one parking anywhere accepts its ID. Otherwise it shows a toast and disables the
     * buttons with the alternate background.
     */
    void sceltoContratto(int position, boolean create){
    	                             
    	Dati.sceltaContratto=position;
		
		/* decidere se abilitare i due bottoni o no
		 * e eventualmente mostrare messaggio di errore.
		 */
		Button btnPa  =(Button)findViewById(R.id.pa);
		Button btnOr  =(Button)findViewById(R.id.or);
		
		boolean parkfound = false;
		
		// The labelled-free triple loop needs a break at every level to stop at the first
		// accepting parking.
		for(SystemProvinceData province : Dati.retrParkOutput.systemProvinceData){
			for(SystemCityData city : province.systemCityData){
				for(SystemParkingData park : city.systemParkingData){
					if(park.allowedContractID.contains(Dati.authOutput.userData.contractData.get(position).contractID)){
						parkfound = true;
						break;
					}
				}
				if(parkfound)break;
			}
			if(parkfound)break;
		}
		if(Dati.authOutput.userData.contractData.get(position).contractStateID==1 && parkfound){
			// Both branches send 400, so the region spinner is rebuilt and any progress dialog is
			// closed whichever way the check goes.
			uiCallback.sendEmptyMessage(400);
			
			btnPa.setBackgroundDrawable(getResources().getDrawable(R.drawable.tasto));
			btnPa.setText("PARCHEGGIO");
			btnOr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tasto));
			btnOr.setText("ORARIO");
			
			btnPa.setEnabled(true);
			btnOr.setEnabled(true);
		}else{
			uiCallback.sendEmptyMessage(400);
						
			Toast.makeText(this, "Contratto non valido, sceglierne un altro!", Toast.LENGTH_LONG).show();

			btnPa.setBackgroundDrawable(getResources().getDrawable(R.drawable.tasto_hover));
			btnPa.setText("PARCHEGGIO");
			btnOr.setBackgroundDrawable(getResources().getDrawable(R.drawable.tasto_hover));
			btnOr.setText("ORARIO");
			btnPa.setEnabled(false);
			btnOr.setEnabled(false);
		}
    }
    
    /**
     * Click handler for the two buttons; the "from" extra tells ParcheggiActivity whether the list
     * is by parking or by time.
     */
    public void switchPriorita(View target){
    	
    	Intent intent = new Intent(this,ParcheggiActivity.class);
    	switch (target.getId()){
    		case R.id.pa:	intent.putExtra("from", "parcheggi");
    						startActivity(intent);
    						break;
    		case R.id.or:	intent.putExtra("from", "orari");
    						startActivity(intent);
	    					break;
    					
    	}
    }
    
	
    /**
     * Runs on the main thread. 555 sends the user back to login, 300 continues after the city list
     * loads, and every other code first closes the progress dialog. Then 100 builds the view, 200
     * reports an error and leaves, and 400 or 401 refill the regions.
     */
    private Handler uiCallback = new Handler() {
    	
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		// Turning off the stored automatic-login flag before opening LoginActivity stops the
    		// same failing login from repeating on its own.
    		if(msg.what==555){
    			 
    			 SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ",MODE_PRIVATE);
	                SharedPreferences.Editor editor = settings.edit();
	                editor.putBoolean("loginAutomatico", false);
	                editor.commit();
    			
				try{
					if(progDialog!=null && progDialog.isShowing())
					progDialog.dismiss();
				}catch(Exception e){}
				
				Toast.makeText(getBaseContext(),"L'utente non ha alcun contratto abilitato alla prenotazione!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(PrenotaActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				
    			 
    		}

    		if(msg.what==300){

    			SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ",MODE_PRIVATE);
    			String scelta = settings.getString("city", "");
    			
    			// The saved city is matched without regard to case. If nothing matches,
    			// Dati.sceltaCitta keeps its earlier value.
    			for(int i=0; i<Dati.elencoCitta.size(); i++) {
    				Citta cc = Dati.elencoCitta.get(i);
    				if(cc.name.equalsIgnoreCase(scelta) && scelta!="") {
    					Dati.sceltaCitta=i;
    					break;
    				}
    			}
    			
    			// Needs a non-empty city list and a valid Dati.sceltaCitta. The chosen city's name
    			// and service URLs become the endpoints used from here on.
    			Constant.citta = Dati.elencoCitta.get(Dati.sceltaCitta).name.toLowerCase();
    			Constant.user_url = Dati.elencoCitta.get(Dati.sceltaCitta).userServiceUrl;
    			Constant.command_url = Dati.elencoCitta.get(Dati.sceltaCitta).commandServiceUrl;
    			Constant.system_url = Dati.elencoCitta.get(Dati.sceltaCitta).systemServiceUrl;
    			Constant.reservation_url = Dati.elencoCitta.get(Dati.sceltaCitta).reservationServiceUrl;
    			
    			PrenotaActivity.this.go();
    			
    		} else {
	    		try{
					if(progDialog!=null && progDialog.isShowing())
					progDialog.dismiss();
				}catch(Exception e){}
	    		if(msg.what==100){
	    			finishLogin();
	    		}else if(msg.what == 200){
	    			String msgToast = "Errore di rete! Assicurarsi di essere sotto copertura.";
	    			int duration = Toast.LENGTH_SHORT;
	    			// With no auth result, the city is reported invalid. With a non-empty status
	    			// code, the text comes from mappaErrori and is shown longer. Otherwise the
	    			// network message stays.
	    			if (Dati.authOutput == null)
	    				msgToast = "Città non valida!";
	    			else if (Dati.authOutput.statusCode.toString().length()>0) {
	    				msgToast = Dati.mappaErrori.get(Dati.authOutput.statusCode);
	    				duration = Toast.LENGTH_LONG;
	    			}
	    			Toast.makeText(getBaseContext(), msgToast, duration).show();
	    			Intent intent = new Intent(PrenotaActivity.this,IcsMobActivity.class);
	    			intent.putExtra("fromProfilo", true);
	    			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing IcsMobActivity,
	    			// and finish drops this screen too.
	    			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    			finish();
	    			
					
				}else if(msg.what==400 || msg.what==401){

					elemRegion.clear();
					for(int k=0;k<Dati.retrParkOutput.systemProvinceData.size();k++){
						elemRegion.add(Dati.retrParkOutput.systemProvinceData.get(k).provinceName);
					}

					CustomArrayAdapter<String> adapterRegione = new CustomArrayAdapter<String>(PrenotaActivity.this, elemRegion);
					adapterRegione.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner spinnerRegione = (Spinner) findViewById(R.id.regioneSpinner);
					spinnerRegione.setAdapter(adapterRegione);
					
					// Selecting the stored region lets the region listener rebuild the city
					// spinner for it.
					spinnerRegione.setSelection(Dati.sceltaRegione);
					
	    		}
    		}
    		
    	}
    };

	/**
	 * Reads the saved username and password and passes uiCallback, so the download's results come
	 * back as handler messages.
	 */
	private void go(){
		download dd = new download();
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ",MODE_PRIVATE);
        String user = settings.getString("username", "");
        String psw = settings.getString("password", "");
		dd.start(uiCallback, user, psw);
	}
    

    
    public void finishLogin(){
    	loadView();
	}
    
    /**
     * Spinner adapter with larger dropdown rows: each row is built by getView from
     * simple_spinner_item, given a minimum height of 50, vertically centred, and set to text size
     * 20.
     */
    static class CustomArrayAdapter<T> extends ArrayAdapter<T> {
     
      public CustomArrayAdapter(Context ctx, Vector<T> objects) {
         super(ctx, android.R.layout.simple_spinner_item, objects);
      }
     

     @Override
     public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	 
    	 View view = super.getView(position, convertView, parent);
         view.setMinimumHeight(50);

         TextView text = (TextView) view.findViewById(android.R.id.text1);
         text.setGravity(Gravity.CENTER_VERTICAL); 
         text.setTextSize(20);

         return view;
     }
  }
    
/**
 * Created only on the path that downloads the city list; the handler checks for null before
 * closing it.
 */
private ProgressDialog progDialog;
    
}
