/*
 * Lets the user pick a fuel type from a spinner and then a car category from a list, both taken
 * from the pick-up parking in Dati.parcheggioRitiro. The spinner listener stores the fuel position
 * in Dati.sceltaAlimentazione and rebuilds the category list. A category click stores its ID in
 * Dati.sceltaCategoria and, for electric types, the typed distance in Dati.distanza. The screen
 * then finishes with RESULT_OK, and the caller finds the choices in Dati, because the returned
 * intent is just the one that started this screen.
 */
package it.seltevex.eq.prenota;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.system.model.SystemCarCategoryData;
import it.seltevex.eq.utils.Dati;

import java.util.HashMap;
import java.util.Vector;

public class SceltaModelloActivity extends Activity 
{
	Spinner spinnerAlim;
	Button btnElettrica;
	Button btnNormale;
	TextView dist;
	Vector<String> elemCat = new Vector<String>();
	Vector<String> elemAlim = new Vector<String>();
	public int index = 1;
	boolean selectCategoria = false;
	private ListView listView;
	private RelativeLayout layoutDistanza;
	/**
	 * Maps a row position in the category list to its category data. createElem fills it so that a
	 * clicked position can be turned into a carCategoryID.
	 */
	private HashMap<Integer, SystemCarCategoryData> mappaCar = new HashMap<Integer, SystemCarCategoryData>(0); 

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceltamodello);
        spinnerAlim = (Spinner)findViewById(R.id.spinnerAlim);
        listView = (ListView) findViewById(R.id.listview);
        layoutDistanza = (RelativeLayout)findViewById(R.id.distanza);
        dist = (TextView)findViewById(R.id.dist);
        // A previously stored distance is shown again; values of 0 or less, such as the -1 stored
        // for non-electric types, are not written into the field.
        if(Dati.distanza > 0)
        	dist.setText(""+Dati.distanza);
        loadAlimentazioni();
    }
	// disabilitato!!!
	@Override
	public void onBackPressed() 
	{
		// super is not called, so Back does not close the screen and only shows this message.
		Toast.makeText(this,"Inserire tutti i campi", Toast.LENGTH_LONG).show();
	}
	public void loadAlimentazioni()
	{
		if(Dati.parcheggioRitiro != null)
		{
			//Carica Alimentazioni
			elemAlim.removeAllElements();
			// Spinner entries follow the order of systemCarCategoryTypeData, so a spinner position
			// is the same index the listener and createElem use in that list.
			for(int i=0;i<Dati.parcheggioRitiro.systemCarCategoryTypeData.size();i++)
				elemAlim.add(Dati.parcheggioRitiro.systemCarCategoryTypeData.get(i).carCategoryTypeName);
		}
    	// Create an ArrayAdapter using the string array and a default spinner layout
    	ArrayAdapter<String> adapterAlim = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elemAlim);
    	// Specify the layout to use when the list of choices appears
    	adapterAlim.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Apply the adapter to the spinner
    	spinnerAlim.setAdapter(adapterAlim);
    	spinnerAlim.setPrompt("Scegli l'alimentazione");
    	// Restores the earlier fuel choice when one was stored; -1 means none yet, so the first
    	// entry is selected.
    	if(Dati.sceltaAlimentazione != -1)
    		spinnerAlim.setSelection(Dati.sceltaAlimentazione);
    	else
    		spinnerAlim.setSelection(0);
    	// Categories are loaded only from this listener, so the list is filled when the spinner
    	// reports its selection, including the first one.
    	spinnerAlim.setOnItemSelectedListener(
    		new AdapterView.OnItemSelectedListener()
    		{
    			@Override
    			public void onNothingSelected(AdapterView<?> arg0){}
    			
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    			{
    				// The distance field is shown only for electric fuel types, and the click
    				// handler later uses its visibility to tell whether the car is electric.
    				if(Dati.parcheggioRitiro.systemCarCategoryTypeData.get(position).isElectrical)
    					layoutDistanza.setVisibility(View.VISIBLE);
    				else
    					layoutDistanza.setVisibility(View.GONE);
    				Dati.sceltaAlimentazione = position;      
    				//carica Categorie
    				loadCategorie();
    			}
    		}
    	);
	}
	public void loadCategorie()
	{
		Vector<String> elem = createElem();
		// A new adapter is set each time the fuel type changes. The click listener is replaced
		// too, and it reads mappaCar only when a row is clicked.
		CustomArrayAdapter<String> simpleAdapter = new CustomArrayAdapter<String>(this, elem);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				selectCategoria = true;
				Dati.sceltaCategoria = mappaCar.get(position).carCategoryID;
				if(layoutDistanza.getVisibility() == View.VISIBLE)
				{
					isCarElectrical = true;
					TextView dist = (TextView)findViewById(R.id.dist);
					// An electric car needs a non-zero distance; the click is ignored until one is
					// entered. A number too large for an int is parsed below and stored as -1.
					if(dist.getText().toString().length() == 0 || dist.getText().toString().matches("0+"))
					{
						Toast.makeText(SceltaModelloActivity.this.getBaseContext(),
								"Inserire la distanza e POI scegliere l'auto", Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						try
						{
							// For example "05" passes the check above and is stored as 5, while
							// "00" is rejected; any text parseInt cannot read is stored as -1.
							Dati.distanza = Integer.parseInt(dist.getText().toString());
						}
						catch(Exception e){Dati.distanza = -1;}
					}
				}
				else
				{
					isCarElectrical = false;
					// Non-electric choices store -1, which onCreate treats as no distance to show.
					Dati.distanza = -1;
				}
				// The result intent carries no data of its own; the choices are kept in Dati.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Static, so it holds the result of the last category click for the whole process rather than
	 * for one screen.
	 */
	static boolean isCarElectrical;
	
	/**
	 * Builds the row labels for the current fuel type and refills mappaCar. Each category is
	 * stored under lista.size() before its name is added, so its key equals its row. Rows follow
	 * the map's key order, and entries from a longer earlier list are replaced only up to the new
	 * size. With no fuel type chosen the list is empty.
	 */
	private Vector<String> createElem()
	{
		Vector<String> lista = new Vector<String>();
		if(Dati.sceltaAlimentazione != -1)
		{
			for(Integer key : Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).systemCarCategoryData.keySet())
			{
				SystemCarCategoryData carCat = Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).systemCarCategoryData.get(key);
				mappaCar.put(lista.size(), carCat);
				lista.add(carCat.carCategoryName);
			}
		}
		return lista;
	}

	static class CustomArrayAdapter<T> extends ArrayAdapter<T>
	{
    	public CustomArrayAdapter(Context ctx, Vector<T> objects)
    	{
    		super(ctx, android.R.layout.simple_list_item_1, objects);
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View view = super.getView(position, convertView, parent);
    		// The minimum height is in pixels and the text size of 15 is in scaled pixels. Each
    		// style is set again on every call because the row may be a recycled view.
    		view.setMinimumHeight(30);
    		TextView text = (TextView)view.findViewById(android.R.id.text1);
    		text.setGravity(Gravity.CENTER_VERTICAL);
    		text.setTextColor(Color.BLACK);
    		text.setTextSize(15f);
    		return view;
    	}
	}
}
