/*
 * Lists the parkings available in the chosen region and city, and opens a route map for the one
 * tapped. Each onResume starts a background thread that builds a RetrAvailInput for the next 24
 * hours and calls SystemService. That thread reports through retrAvailHandler with what 0 or 1. On
 * 0 the handler rebuilds two parallel lists: the row maps for the adapter, and listAvailable. They
 * must stay index-aligned, because a tap at a position reads listAvailable at that same position.
 * The tapped parking's coordinates reach DriveMeMapActivity as integer microdegrees.
 */
package it.seltevex.eq.driveme;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.system.SystemService;
import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveMeActivity extends Activity {

	TextView label;
	private ListView listView;
	Handler mHandler;
	/**
	 * Parkings shown in the list, in row order; createItems also checks it to skip parking IDs
	 * already added.
	 */
	ArrayList<SystemParkingData> listAvailable = new ArrayList<SystemParkingData>();
	List<? extends Map<String, ?>> listData = null;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * touch views even though the message is sent from the worker thread.
	 */
	private Handler retrAvailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Cleared first so the duplicate check in createItems sees only this load and row
				// positions restart at zero.
				listAvailable.clear();
				listData = createItems();
				createList();

			} else if (msg.what == 1) {
				Toast.makeText(
						DriveMeActivity.this.getBaseContext(),
						"Errore nel caricamento dei parcheggi disponibili", Toast.LENGTH_LONG)
						.show();

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.driveme);

		label = (TextView) findViewById(R.id.titolo);
		// Get ListView object from xml
		listView = (ListView) findViewById(R.id.listview);

	}

	private void createList() {

		// These keys match the ones createItems puts into each row map: the name goes to
		// firstTitle and the street to secondTitle.
		final String STREET_COL = "LASTNAME_KEY";
		final String NAME_COL = "FIRSTNAME_KEY";

		String[] from = { NAME_COL, STREET_COL };
		int[] to = { R.id.firstTitle, R.id.secondTitle };
		SimpleAdapter adapter = new SimpleAdapter(this, listData, R.layout.row,
				from, to);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listAvailable directly, which relies on it having been
				// filled in the same order as listData.
				launchMapActivity(listAvailable.get(position));
			}
		});
		// spengo progress bar
		findViewById(R.id.progressBar).setVisibility(View.GONE);

	}

	private List<? extends Map<String, ?>> createItems() {
		ArrayList<Map<String, String>> lista = new ArrayList<Map<String, String>>();
		// Dati.sceltaRegione and Dati.sceltaCittaRegione must index existing entries, or this throws
		// IndexOutOfBoundsException.
		for (SystemParkingData park : Dati.retrParkOutput.systemProvinceData
				.get(Dati.sceltaRegione).systemCityData.get(Dati.sceltaCittaRegione).systemParkingData) {
			if (park.available) {
				boolean contains = false;
				// Linear search by parkingID, so a later available entry whose ID is already
				// listed is dropped; for example, IDs 7, 9, 7 yield two rows.
				for (int i = 0; i < listAvailable.size(); i++) {
					if (park.parkingID == listAvailable.get(i).parkingID) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("FIRSTNAME_KEY", park.parkingName);
					data.put("LASTNAME_KEY", park.parkingStreet);
					lista.add(data);
					listAvailable.add(park);
				}
			}
		}

		return lista;
	}

	@Override
	public void onResume() {
		super.onResume();
		// recupero parcheggi disponibili
		Thread thrdRetrieveAvail = new Thread() {
			public void run() {
				try {
					// The window runs from now to now plus 24 hours, and both ends are formatted
					// by XmlUtils.
					Calendar cal = Calendar.getInstance();
					String dateS = XmlUtils.ConvertDateToString(cal.getTime());
					// voglia solo quelli a 24 ore
					cal.add(Calendar.HOUR, 24);
					String dateE = XmlUtils.ConvertDateToString(cal.getTime());
					Dati.retrAvailInput = null;
					// The request id is AND- followed by the current epoch milliseconds, and the
					// contract is the user's contract at index Dati.sceltaContratto.
					Dati.retrAvailInput = new RetrAvailInput("AND-"
							+ System.currentTimeMillis(),
							Dati.authOutput.ticketID, dateS, dateE,
							Dati.authOutput.userData.contractData.get(
									Dati.sceltaContratto).contractID);
					SystemService
							.retrieveParkingsAvailabilityService(Dati.retrAvailInput);
					retrAvailHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Any exception in the block ends in message 1 and a toast, and the list is
					// left as it was.
					retrAvailHandler.sendEmptyMessage(1);
				}

			}
		};
		thrdRetrieveAvail.start();
	}

	private void launchMapActivity(SystemParkingData park) {

        SharedPreferences sp = getSharedPreferences("MyPrefsFileEQ",
                Activity.MODE_PRIVATE);
        // Defaults to false, so with no saved checkLocation value the map is never opened.
        boolean locOK = sp.getBoolean("checkLocation", false);
        if (!locOK) {
            Toast.makeText(getBaseContext(), "Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.",
                    Toast.LENGTH_LONG).show();
        } else {
            // Degrees are scaled to microdegrees and truncated; for example, 45.5 becomes
            // 45500000, which DriveMeMapActivity divides back by 1E6.
            int lat = (int) (park.parkingLatitude * 1.E6);
            int lon = (int) (park.parkingLongitude * 1.E6);
            Intent intent = new Intent(DriveMeActivity.this,
                    DriveMeMapActivity.class);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            startActivity(intent);
        }
	}
}
