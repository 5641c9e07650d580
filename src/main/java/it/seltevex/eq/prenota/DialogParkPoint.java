package it.seltevex.eq.prenota;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.utils.ParkingPoint;

import java.util.ArrayList;

/**
 * Lists the parkings that share one map point and returns the chosen name to the caller as the
 * "parkName" extra with RESULT_OK; it expects a "parkPoint" extra and an optional "allAvailable"
 * flag.
 */
public class DialogParkPoint extends Activity {
	
	ArrayList<String> 	parkNames = new ArrayList<String>();
	ParkingPoint		parkPoint;
	ListView			listViewParks;
	ArrayAdapter<String> arrayAdapter;
	String				parkScelto = "";
	boolean 			allAvailable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_park_point);
		
		Intent intent = getIntent();
		parkPoint = (ParkingPoint) intent.getSerializableExtra("parkPoint");
		allAvailable = intent.getBooleanExtra("allAvailable", false);
		
		// Rows are keyed only by name, so two parkings with the same name in one point cannot be
		// told apart below or in the result.
		for(SystemParkingData park : parkPoint.parcheggi)	{
			parkNames.add(park.parkingName);
		}
		
		// add items to the listview
		listViewParks = (ListView) findViewById(R.id.listPark);
		    
		// Rows are inflated by hand so each can carry a radio button whose enabled state depends
		// on availability.
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_row_park_point, R.id.textPark, parkNames) {
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder = null;
				
				if (convertView == null) {
				    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    convertView = inflater.inflate(R.layout.list_row_park_point, null);
					holder = new ViewHolder();
			
					holder.text = (TextView) convertView.findViewById(R.id.textPark);
					holder.radio = (RadioButton) convertView.findViewById(R.id.radioPark);
					convertView.setTag(holder);
			
				} else {
					// A recycled row keeps its old radio state, so the checked and enabled flags
					// are set again below for every position.
					holder = (ViewHolder) convertView.getTag();
				}
			
				// get the string item from the position "position" from array list to put it on the TextView
				String stringItem = parkNames.get(position);
				holder.text.setText(stringItem);
				holder.radio.setChecked(stringItem.equals(parkScelto));
				//se non available colora tutto di grigio
				for(SystemParkingData park : parkPoint.parcheggi)	{
					if(stringItem.equalsIgnoreCase(park.parkingName))	{
						// With "allAvailable" set, every row stays selectable whatever its own
						// availability.
						if(park.available || allAvailable)	{
							holder.radio.setEnabled(true);
							holder.text.setTextColor(Color.LTGRAY);
						} else {
							holder.radio.setEnabled(false);
							holder.text.setTextColor(Color.GRAY);
						}
					}
				}
			
				return convertView;
		    }    
		};
		
		listViewParks.setAdapter(arrayAdapter);

	}
	
	/**
	 * Only rows currently on screen are cleared, since getChildCount counts visible children, not
	 * adapter items; the chosen name is kept so a row scrolled back into view shows it again.
	 */
	public void selected(View v)	{
		
		//deselect tutti
		for(int i=0; i<listViewParks.getChildCount(); i++)	{
			
			View row = listViewParks.getChildAt(i);
			RadioButton radio = (RadioButton) row.findViewById(R.id.radioPark);
			radio.setChecked(false);
			
		}
		//select quello corrente
		RadioButton radioCorrente = (RadioButton) v;
		radioCorrente.setChecked(true);
		parkScelto = ((TextView) ((View) v.getParent()).findViewById(R.id.textPark)).getText().toString();
	}
	
	/**
	 * Reads the choice from visible rows, where only the chosen row is checked; a chosen row
	 * scrolled out of view keeps the name stored by selected.
	 */
	public void scegli(View v)	{
		//cerca il selected radio
		for(int i=0; i<listViewParks.getChildCount(); i++)	{
			
			View row = listViewParks.getChildAt(i);
			RadioButton radio = (RadioButton) row.findViewById(R.id.radioPark);
			if(radio.isChecked())	{
				TextView text = (TextView) listViewParks.getChildAt(i).findViewById(R.id.textPark);
				parkScelto = text.getText().toString();
			}
			
		}
		
		// An empty name means nothing was picked, so the dialog stays open.
		if(parkScelto.equalsIgnoreCase(""))	{
			Toast.makeText(getApplicationContext(), "Scegliere un parcheggio o utilizzare il tast \"Back\"", Toast.LENGTH_LONG).show();
		} else {
			// consegna il parcheggio a chi ha aperto questo popup
			Intent intent = getIntent();
			intent.putExtra("parkName", parkScelto);
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	private static class ViewHolder {

		public TextView text;
		public RadioButton radio;
	}

}
