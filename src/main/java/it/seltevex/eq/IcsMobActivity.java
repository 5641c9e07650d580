/*
 * Shows a splash screen and then routes the user to LoginActivity or straight to HomePageActivity.
 * If the launching intent carries any extras, the splash is skipped and login opens at once.
 * Otherwise a background thread waits five seconds, fills the shared Dati error-message, icon and
 * state maps, and picks the next screen from the stored "loginAutomatico" preference. onDestroy
 * interrupts that thread so a destroyed splash does not navigate, and the back key ends the whole
 * process.
 */
package it.seltevex.eq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;

import it.seltevex.eq.login.LoginActivity;
import it.seltevex.eq.utils.Dati;

public class IcsMobActivity extends Activity {

	/**
	 * Created only in the no-extras branch, so it stays null when the activity goes straight to
	 * login.
	 */
	Thread splash;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// Sizes the splash image as a square whose side is the screen width in pixels, whatever
		// the screen height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		ImageView splashView = (ImageView)findViewById(R.id.splashView);
		splashView.getLayoutParams().height = dm.widthPixels;
		splashView.getLayoutParams().width  = dm.widthPixels;

		
		Bundle extras = getIntent().getExtras();

		// Any non-null extras bundle, whatever keys it holds, sends the user to login with no
		// wait, and the Dati maps are not filled by this activity in that case.
		if (extras != null) {

			Intent authLoginActivity = new Intent(IcsMobActivity.this, LoginActivity.class);
			startActivity(authLoginActivity);
			finish();

		} else {

			// A background thread is used so the 5000 ms wait does not block the UI thread.
			// startActivity and finish are called from this thread; onDestroy interrupts it.
			splash = new Thread() {

				@Override
				public void run() {

					try {
						sleep(5000);
						// Both maps are filled only if sleep completes. If the thread is
						// interrupted (the splash was destroyed, e.g. rotated and created again),
						// the new splash's thread navigates instead.
						createMappaErrori();
						createMappaIcone();
						
					} catch (InterruptedException e) {
						return;
					}

					// controlla se c'e' la login automatica
					SharedPreferences settings = getSharedPreferences("MyPrefsFileEQ", MODE_PRIVATE);
					boolean loginAutomatico = settings.getBoolean("loginAutomatico", false);

					// A missing key reads as false, so login is shown unless automatic login was
					// saved as true.
					if (loginAutomatico == false) {

						Intent authLoginActivity = new Intent(IcsMobActivity.this, LoginActivity.class);
						startActivity(authLoginActivity);
						finish();

					} else {

						// HomePageActivity forwards this false value to PrenotaActivity; without
						// the extra it would read true.
						Intent intent = new Intent(IcsMobActivity.this, HomePageActivity.class);
						intent.putExtra("isFromLogin", false);
						
						startActivity(intent);
						finish();

					}
				}
			};

			splash.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needed because splash is null when the extras branch ran.
		if (splash != null)
			splash.interrupt();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back kills the app's process outright instead of finishing the activity, which also ends
		// a pending splash thread; the event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);

			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return false;
		}
	}

	/**
	 * Fills Dati.mappaErrori with error codes as keys and the Italian message shown to the user as
	 * values. Codes are grouped by a dash-separated prefix and end in a number, and several
	 * unrelated codes share the same generic "service unavailable" text.
	 */
	public void createMappaErrori() {
		

		Dati.mappaErrori.put("CMN-REQ-400", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("CMN-TCK-401", "Ticket scaduto. Riavviare l'applicazione");
		Dati.mappaErrori.put("USR-AUTH-401", "Username o password non validi.");
		Dati.mappaErrori.put("USR-AUTH-402",
				"Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("USR-AUTH-500",
				"Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("USR-UPD-PRO-401", "Impossibile modificare i tuoi dati. Ti preghiamo di ripetere l'operazione dal sito della tua città di appartenenza.");
		Dati.mappaErrori.put("USR-UPD-PRO-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("SYS-RET-PRK-404", "La tua tipologia di contratto non è abilitata a visualizzare nessun parcheggio.");
		Dati.mappaErrori.put("SYS-RET-PRK-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("SYS-RET-SYS-STNG-401", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("SYS-RET-SYS-STNG-404", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("SYS-RET-SYS-STNG-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("SYS-RET-AVBL-PRK-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("SYS-RET-AVBL-PRK-407", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("SYS-RET-AVBL-PRK-404", "La tua tipologia di contratto non è abilitata a visualizzare nessun parcheggio.");
		
		Dati.mappaErrori.put("RES-RET-PRP-404", "Non sono state trovate proposte di prenotazione. Ti preghiamo di modificare i tuoi parametri di ricerca.");
		Dati.mappaErrori.put("RES-RET-PRP-401", "Impossibile effettuare una prenotazione in quanto hai raggiunto il limite massimo previsto dal tuo contratto.");
		Dati.mappaErrori.put("RES-RET-PRP-402", "Impossibile effettuare una prenotazione in quanto il contratto da te selezionato non è più attivo. ");
		Dati.mappaErrori.put("RES-RET-PRP-403", "Impossibile effettuare una prenotazione. Ti preghiamo di controllare la tua smart card.");
		Dati.mappaErrori.put("RES-RET-PRP-405", "Impossibile effettuare una prenotazione in quanto hai raggiunto il limite massimo di prenotazioni giornaliere.");
		Dati.mappaErrori.put("RES-RET-PRP-406", "Impossibile effettuare una prenotazione in quanto non sei abilitato ad effettuare la prenotazione.");
		Dati.mappaErrori.put("RES-RET-PRP-407", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("RES-RET-PRP-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("RES-SAV-PRP-401", "Impossibile effettuare una prenotazione in quanto il contratto da te selezionato non è più attivo.");
		Dati.mappaErrori.put("RES-SAV-PRP-402", "Impossibile effettuare una prenotazione in quanto il contratto da te selezionato non è più attivo. ");
		Dati.mappaErrori.put("RES-SAV-PRP-403", "Impossibile effettuare una prenotazione in quanto hai raggiunto il limite previsto dal tuo contratto.");
		Dati.mappaErrori.put("RES-SAV-PRP-405", "Impossibile effettuare una prenotazione in quanto non sei abilitato ad effettuare la prenotazione.");
		Dati.mappaErrori.put("RES-SAV-PRP-406", "Impossibile effettuare una prenotazione in quanto hai raggiunto il limite massimo di prenotazioni giornaliere.");
		// The message keeps a literal {date} token; this method does not fill it in.
		Dati.mappaErrori.put("RES-SAV-PRP-407", "Impossibile effettuare una prenotazione con quest'auto fino al {date}. Ti preghiamo di scegliere un'auto diversa.");
		Dati.mappaErrori.put("RES-SAV-PRP-408", "Impossibile effettuare una prenotazione con quest'auto . Ti preghiamo di scegliere un'auto diversa.");
		Dati.mappaErrori.put("RES-SAV-PRP-409", "Impossibile effettuare una prenotazione di tipo oneway in base ai parcheggi selezionati. ");
		Dati.mappaErrori.put("RES-SAV-PRP-410", "Impossibile effettuare una prenotazione in quanto quest'auto è già stata prenotata. Ti preghiamo di scegliere un'auto diversa.");
		Dati.mappaErrori.put("RES-SAV-PRP-411", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("RES-SAV-PRP-412", "La prenotazione è in uno stato non modificabile");
		Dati.mappaErrori.put("RES-SAV-PRP-413", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("RES-SAV-PRP-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("RES-RET-HST-404", "Non sono state trovate prenotazioni in base ai tuoi parametri di ricerca.");
		Dati.mappaErrori.put("RES-RET-HST-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("RES-CAN-PRP-404", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("RES-CAN-PRP-401", "La prenotazione è in uno stato non cancellabile.");
		Dati.mappaErrori.put("RES-CAN-PRP-500", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		
		Dati.mappaErrori.put("COM-EXE-404", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("COM-EXE-401", "Problemi di comunicazione. Ti preghiamo di riprovare più tardi");
		Dati.mappaErrori.put("COM-EXE-CAR-402", "L'auto non è pronta per la corsa. Ti preghiamo di verificare il LED arancione");
		Dati.mappaErrori.put("COM-EXE-CAR-403", "Impossibile chiudere le portiere dell'auto. Ti preghiamo di attivare la procedura di rilascio");
		Dati.mappaErrori.put("COM-EXE-CAR-405", "Il servizio è momentaneamente non  disponibile. Ti preghiamo di riprovare più tardi.");
		Dati.mappaErrori.put("COM-EXE-CAR-406", "Impossibile chiudere le portiere dell'auto. Assicurati di aver tolto le chiavi dal quadro e di aver chiuso le portiere.");
		
		
	}
	
	/**
	 * The two maps share the keys 0 to 4, so one state index yields both its icon and its label;
	 * indices 1 and 2 get the same icon and the same label.
	 */
	public void createMappaIcone() {
		
		// "PRENOTATA","SOSPESA","RILASCIATA","TERMINATA","CORSA_ATTIVA"
		Dati.mappaIcone.put(0, R.drawable.auto_ready); 				// icona verde per prenotata
		Dati.mappaIcone.put(1, R.drawable.x);			// "annullato" x rossa
		Dati.mappaIcone.put(2, R.drawable.x);			// "annullato" x rossa
		Dati.mappaIcone.put(3, R.drawable.ok); 			// icona ok verde
		Dati.mappaIcone.put(4, R.drawable.pronta);
		
		Dati.mappaStati.put(0, "Prenotata"); 				// etichetta per prenotata
		Dati.mappaStati.put(1, "Annullata");			// x rossa
		Dati.mappaStati.put(2, "Annullata");			// x rossa
		Dati.mappaStati.put(3, "Terminata");// ok verde
		Dati.mappaStati.put(4, "In corsa");
	}

}
