/*
 * Builds the main tabbed screen, which hosts six child activities in a TabHost and gives the
 * selected tab a different background from the rest. When the "checkLocation" preference is on, it
 * starts a GPS lookup through a locgps object kept in the shared Dati state and hands it mHandler.
 * That handler receives message 21 or 22, records the outcome in Dati.errorLocation, then stops
 * and drops the locgps instance. The "isFromLogin" flag read from the launching intent is passed
 * on only to the Prenota tab's intent.
 */
package it.seltevex.eq;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import it.seltevex.eq.driveme.DriveMeActivity;
import it.seltevex.eq.followme.FollowMeActivity;
import it.seltevex.eq.info.InfoActivity;
import it.seltevex.eq.prenota.PrenotaActivity;
import it.seltevex.eq.profilo.ArchivioActivity;
import it.seltevex.eq.profilo.ProfiloActivity;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.locgps;

public class HomePageActivity extends TabActivity {

	/**
	 * Overwritten in onCreate from the intent extra, which itself defaults to true when absent;
	 * IcsMobActivity passes false on automatic login.
	 */
	boolean isFromLogin = true;
	TabHost tabHost = null;// tab views

	/**
	 * Must be assigned before localizza runs, because localizza passes it to locgps; calling
	 * localizza earlier in onCreate would hand over null.
	 */
	Handler mHandler; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.homepage);
		
		this.isFromLogin = getIntent().getBooleanExtra("isFromLogin", true);

		// get the resource view for the tab menu
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		TabSpec profilo = tabHost.newTabSpec("tid1");
		TabSpec followme = tabHost.newTabSpec("tid2");
		TabSpec prenota = tabHost.newTabSpec("tid3");
		TabSpec info = tabHost.newTabSpec("tid4");
		TabSpec driveme = tabHost.newTabSpec("tid5");
		TabSpec corse = tabHost.newTabSpec("tid6");

		profilo.setIndicator("Profilo", getResources().getDrawable(R.drawable.io_guido_icona_profilo)).setContent(
				new Intent(this, ProfiloActivity.class));
		followme.setIndicator("FollowMe", getResources().getDrawable(R.drawable.followme))
				.setContent(new Intent(this, FollowMeActivity.class));
		Intent intentPrenota = new Intent(this, PrenotaActivity.class);
		intentPrenota.putExtra("isFromLogin", isFromLogin);
		prenota.setIndicator("Prenota", getResources().getDrawable(R.drawable.io_guido_icona_prenotazioni)).setContent(
				intentPrenota);
		info.setIndicator("Info", getResources().getDrawable(R.drawable.io_guido_icona_informazioni)).setContent(
				new Intent(this, InfoActivity.class));
		driveme.setIndicator("DriveMe", getResources().getDrawable(R.drawable.driveme)).setContent(
				new Intent(this, DriveMeActivity.class));
		corse.setIndicator("Corse", getResources().getDrawable(R.drawable.io_guido_icona_corse)).setContent(
				new Intent(this, ArchivioActivity.class));

		// Adding all TabSpec to TabHost
		tabHost.addTab(prenota);
		tabHost.addTab(corse);
		tabHost.addTab(followme);
		tabHost.addTab(driveme);
		tabHost.addTab(profilo);
		tabHost.addTab(info);
		
		// Index 0 is the Prenota tab, because tabs are added in the order above rather than the
		// order their specs were built, so the tags tid1 to tid6 do not match tab positions.
		tabHost.setCurrentTab(0);
		
		// The listener is attached after setCurrentTab, so it is not called for the initial
		// selection; the direct setTabColor call below paints that first state.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
				
			@Override
			public void onTabChanged(String tabId) {
				setTabColor(HomePageActivity.this.tabHost);
			}
		});
		
		setTabColor(tabHost);
		
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
	            
				Logger.log("HP --- msg.what = " + msg.what);
	            switch (msg.what) {
	            	// Both cases stop and clear Dati.local; they differ only in the value stored
	            	// in Dati.errorLocation, false for 21 and true for 22.
	            	case 21: {	// localizzazione riuscita
	            			Dati.errorLocation = false;
	            			// Guards against the instance having already been stopped and cleared
	            			// by an earlier message.
	            			if(Dati.local!=null){
	            				Dati.local.ferma();
	            				Dati.local = null;
	            			}
	            			
	            			Logger.log("HP---CASO 21");
	            			break;
	            		}
	            	case 22: {	// localizzazione fallita
	            			Dati.errorLocation = true;
	            			if(Dati.local!=null){
	            				Dati.local.ferma();
	            				Dati.local = null;
	            			}
	
	            			Logger.log("HP---CASO 22");
	            			break;
	            		}
	            }
			}
		};


		
		// Localizza solo se abilitato nelle preferenze
		SharedPreferences pref = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
		
		// A missing key reads as false, so no lookup starts until the preference has been saved as
		// true.
		boolean checkLocation = pref.getBoolean("checkLocation", false);
		
		if(!checkLocation){
			
			Logger.log("LOCATION NON ABILITATA");
		
		}else{ 
			
			localizza();
			
		}
		
		
	}
	
	/**
	 * Clears the previous Dati.whereIam before the new lookup starts and replaces Dati.local with
	 * a fresh locgps that reports to mHandler, which later stops and nulls it.
	 */
	public void localizza(){
		// Localizza
		Dati.whereIam = null;

		Dati.local = new locgps();
		Dati.local.localizzagps(this, mHandler, true);
		
	}
	
	/**
	 * Paints every tab dark gray first, then repaints only the current one with the parsed hex
	 * color, so exactly one tab stands out after each call.
	 */
	public void setTabColor(TabHost tabhost) {
		
		// imposta lo sfondo di tutti i tabs
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.DKGRAY); // sfondo scuro
		}
		// imposta lo sfondo del tab corrente
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#80ba00"));
	}
}
