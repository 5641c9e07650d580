/*
 * Runs the login screen: it restores the saved username and toggles, downloads the city list in
 * the background, fills a city spinner, then sends credentials through download and reacts to its
 * result. Worker threads report back only through uiCallback message codes, and each message
 * dismisses the progress dialog before branching on the code. Choosing a city rewrites the static
 * service URLs in Constant. A successful login persists settings and credentials and opens the
 * home page.
 */
package it.seltevex.eq.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.R;
import it.seltevex.eq.login.model.Citta;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;

import it.seltevex.eq.utils.XmlUtils;
import it.seltevex.eq.utils.download;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class LoginActivity extends Activity {
	TextView user;
	TextView pass;
	/**
	 * Lets the first onItemSelected, fired by the initial spinner selection, apply the city's URLs
	 * without rewriting the saved city preference.
	 */
	boolean isFirstCity=true;
	private ProgressDialog progDialog;
	/**
	 * Set when the result code is 555 and cleared by each login attempt; while it is true,
	 * finishLogin does nothing.
	 */
	boolean startAnError=false;

	private Handler uiCallback = new Handler() {
		public void handleMessage(Message msg) {
			// Every code ends the current progress dialog, whether it came from the city load or
			// from a login.
			progDialog.dismiss();
			Logger.log("LOGIN MSG = "+msg.what);
			if (msg.what == 555) {
				Toast.makeText(getBaseContext(),"L'utente non ha alcun contratto abilitato alla prenotazione!", Toast.LENGTH_LONG).show();
				startAnError=true;
				Logger.log("101010");
			}
			else if (msg.what==300) {
				// 300 is posted by the city-list thread in onCreate once parsing succeeds.
				setSpinner();
			}
			else if (msg.what==100) {
				// Login proceeds only if at least one contract has state id 1; with none, the user
				// sees a toast and stays here.
				boolean esisteContrattoValido = false;
				for (UserContractData contratto : Dati.authOutput.userData.contractData) {
					if (contratto.contractStateID==1)
						esisteContrattoValido=true;
				}
				
				if (!esisteContrattoValido) {
					Toast.makeText(getBaseContext(), "L'utente non ha alcun contratto abilitato alla prenotazione!", Toast.LENGTH_LONG).show();
				}
				else
					finishLogin();
			}
			else {
				// For all other codes: the network message when there is no auth output, else the
				// text mapped to its status code, falling back to the network message when that is
				// unmapped or empty.
				String msgToast="Errore di rete! Assicurarsi di essere sotto copertura.";
				int duration=Toast.LENGTH_SHORT;
				if (Dati.authOutput==null)
					msgToast="Errore di rete! Assicurarsi di essere sotto copertura.";
				else if(Dati.authOutput.statusCode.toString().length()>0) {
					msgToast=Dati.mappaErrori.get(Dati.authOutput.statusCode);
					if(msgToast==null)
						msgToast="";
					if (msgToast.equalsIgnoreCase(""))
						msgToast="Errore di rete! Assicurarsi di essere sotto copertura.";
					// A status containing "200" overrides that text to report either no contracts
					// at all or none with state id 1.
					if (Dati.authOutput.statusCode.contains("200") && Dati.authOutput.userData.contractData.size()==0)
						msgToast="L'utente non ha alcun contratto attivo!";
					else if (Dati.authOutput.statusCode.contains("200") && Dati.authOutput.userData.contractData.size()!=0) {
						boolean esisteContrattoValido = false;
						for (UserContractData contratto : Dati.authOutput.userData.contractData) {
							if (contratto.contractStateID==1)
								esisteContrattoValido=true;
						}
						
						if (!esisteContrattoValido) {
							msgToast="L'utente non ha alcun contratto abilitato alla prenotazione!";
						}
					}
					Logger.log("trovati "+Dati.authOutput.userData.contractData.size()+" contratti");
					Logger.log("ERR: "+Dati.authOutput.statusCode+" - "+Dati.authOutput.statusMessage+" ---> "+Dati.mappaErrori.get(Dati.authOutput.statusCode));
					// Errors carrying a status code get a long toast; the rest get a short one.
					duration=Toast.LENGTH_LONG;
				}
				Toast.makeText(getBaseContext(), msgToast, duration).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		isFirstCity=true;
		
		user = (TextView) this.findViewById(R.id.userName);
		pass = (TextView) this.findViewById(R.id.password);
		SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
		String username=settings.getString("username","");
		user.setText(username);
		
		ToggleButton toggle = (ToggleButton) findViewById(R.id.autoLog);
		boolean login = settings.getBoolean("loginAutomatico",false);
		toggle.setChecked(login);
		
		toggle = (ToggleButton) findViewById(R.id.locOk);
		login = settings.getBoolean("checkLocation",false);
		toggle.setChecked(login);
		
		// Not cancelable, so the screen stays blocked until uiCallback or finishWithError
		// dismisses it.
		progDialog = ProgressDialog.show(LoginActivity.this, "", "caricamento contenuti...", true, false);
		
		Thread thrd=new Thread() {
			public void run() {
				try {
					Logger.log("**** parte thread CITTÀÜ");
					// Starts from an empty shared city list before parsing the XML fetched from
					// Constant.url_citta.
					Dati.elencoCitta.clear();
					Dati.elencoCitta=new ArrayList<Citta>(0);
					URL urlCitta=new URL(Constant.url_citta);
					XmlPullParser parser = Xml.newPullParser();
					try (InputStream in = urlCitta.openConnection().getInputStream()) {
						parser.setInput(in, null);
						XmlUtils.parserListCitta(parser);
					}
					
					// Posts code 300 so setSpinner runs on the UI thread.
					uiCallback.sendEmptyMessage(300);
				}
				catch(Exception e) {
					Logger.log("LOGIN CITTÀÜ EXC: "+e.getMessage()+", "+e.getCause());
					// dialog and toast must be handled on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							finishWithError();
						}
					});
				}
			}
		};
		thrd.start();
	}
	
	private void finishWithError() {
		progDialog.dismiss();
		Toast.makeText(this, "Errore connessione! Assicurarsi di essere sotto copertura rete!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Click handler: needs both fields filled and an active connected network; then the download
	 * worker gets uiCallback and the typed credentials, and its result comes back as a message
	 * code.
	 */
	public void accedi(View target) {
		startAnError=false;
		if (user.length()!=0 && pass.length()!=0 ) {
			if (isOnline()) {
				progDialog = ProgressDialog.show(LoginActivity.this, "", "login...", true, false);

				new download().start(uiCallback,user.getText().toString(), pass.getText().toString());
			}
			else
				Toast.makeText(getBaseContext(), "Errore connessione! Assicurarsi di essere sotto copertura rete!", Toast.LENGTH_SHORT).show();
		}
		else 
			Toast.makeText(getBaseContext(), "Inserire i campi richiesti", Toast.LENGTH_SHORT).show();
	}
	
	public void finishLogin() {
		// Persists both toggles and the credentials held in Dati.authInput, then replaces this
		// screen with the home page.
		if (!startAnError) {
			SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			ToggleButton loginAuto=(ToggleButton) findViewById(R.id.autoLog);
			ToggleButton consentiLoc=(ToggleButton) findViewById(R.id.locOk);
			
			editor.putBoolean("loginAutomatico",loginAuto.isChecked());
			editor.putBoolean("checkLocation",consentiLoc.isChecked());
			editor.putString("username",Dati.authInput.username);
			editor.putString("password",Dati.authInput.password);
			editor.commit();

			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("isFromLogin",true);
			startActivity(intent);
			// Removing the login screen means Back from the home page does not return here.
			finish();
		}
	}
	
	public void loginAuto(View target) {
		
	}
	
	public void setSpinner() {
		// The saved city name picks the initial index, matched case-insensitively.
		String scelta=getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE).getString("city","");
		Vector<String> elem=new Vector<String>();
		for (int i=0;i<Dati.elencoCitta.size();i++) {
			Citta citta=Dati.elencoCitta.get(i);
			elem.add(citta.name);
			
			// If no name matches, Dati.sceltaCitta keeps its earlier value, which the setSelection
			// call below then uses.
			if(citta.name.equalsIgnoreCase(scelta) && scelta!="")
				Dati.sceltaCitta=i;
		}
		Logger.log("sceltaCitta: "+scelta+", num = "+Dati.sceltaCitta);
		Spinner spinnerCitta = (Spinner) findViewById(R.id.citta);
		
		CustomArrayAdapter<String> adapterC=new CustomArrayAdapter<String>(this,elem);
		adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCitta.setAdapter(adapterC);
		spinnerCitta.setPrompt("Scegli la città");
		spinnerCitta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	@Override
	    	public void onNothingSelected(AdapterView<?> parent) {}
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (isFirstCity) {
					isFirstCity=false;
				}
				else {
					Logger.log("scegli: "+position+") "+Dati.elencoCitta.get(position).name);
					Dati.sceltaCitta=position;
					SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("city",Dati.elencoCitta.get(Dati.sceltaCitta).name);
					editor.commit();
				}
				// Runs on every selection, including the first, so after each one Constant holds
				// the selected city's lower-case name and its service URLs.
				Constant.citta=Dati.elencoCitta.get(Dati.sceltaCitta).name.toLowerCase();
				Constant.user_url=Dati.elencoCitta.get(Dati.sceltaCitta).userServiceUrl;
				Constant.command_url=Dati.elencoCitta.get(Dati.sceltaCitta).commandServiceUrl;
				Constant.system_url=Dati.elencoCitta.get(Dati.sceltaCitta).systemServiceUrl;
				Constant.reservation_url=Dati.elencoCitta.get(Dati.sceltaCitta).reservationServiceUrl;
			}
	    });
		// The initial selection fires onItemSelected once, which isFirstCity handles without
		// saving the city.
		spinnerCitta.setSelection(Dati.sceltaCitta);
	}

	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		if (networkInfo != null && networkInfo.isConnected()) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Dropdown rows reuse the closed-spinner row view, raised to a 50-pixel minimum height with
	 * vertically centered 18sp text.
	 */
	static class CustomArrayAdapter<T> extends ArrayAdapter<T> {
		public CustomArrayAdapter(Context ctx, Vector<T> objects) {
			super(ctx, android.R.layout.simple_spinner_item, objects);
	    }
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent){
			View view = super.getView(position, convertView, parent);
			view.setMinimumHeight(50);
			TextView text=(TextView)view.findViewById(android.R.id.text1);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextSize(18);
			return view;
		}
	}
}
