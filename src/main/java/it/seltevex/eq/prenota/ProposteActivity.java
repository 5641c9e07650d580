/*
 * Lists the reservation proposals held in Dati.retrPropOutput and shows in red each field of a
 * proposal that differs from what the user asked for: car category, pick-up and return parking,
 * and start and end dates. onCreate reads the request's choices from the shared Dati state once,
 * and the adapter compares every row against those cached values. Tapping a row opens
 * RiepilogoActivity with the row position, which that screen uses as an index into the same
 * proposal list. It also passes on the reservation ID and edit flag received here.
 */
package it.seltevex.eq.prenota;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.seltevex.eq.R;
import it.seltevex.eq.reservation.model.ReservationProposalData;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

public class ProposteActivity extends ListActivity 
{
	/**
	 * Reservation being edited, or -1 for a new one; it is passed on unchanged to
	 * RiepilogoActivity, which shows it and adds it to the save request only when it is not -1.
	 */
	int resID = -1;
	// modifica la prenotazione
	boolean modifica = false;
	//PER IL COLORE//
	String chosenDepartureParkName = "";
	String chosenArrivalParkName = "";
	String chosenCarName = "";
	Date chosenDepartureDate = null;
	Date chosenArrivalDate = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.proposte);
    	Bundle extra = getIntent().getExtras(); 
    	if(extra != null)
    	{
    		resID = extra.getInt("reservationID");
    		// Bundle.getInt returns 0 when the key is missing, so 0 is turned into -1 and a
    		// missing ID means a new reservation.
    		if(resID == 0) resID = -1;
    		Logger.log("reservationID = "+resID);
    		modifica = extra.getBoolean("modifica");
    	}
    	//PER IL COLORE//
    	chosenDepartureParkName = Dati.mapParkingData.get(Dati.parcheggioRitiro.parkingID).parkingName;
    	chosenArrivalParkName = Dati.mapParkingData.get(Dati.parcheggioConsegna.parkingID).parkingName;
    	chosenCarName = Dati.mapCarCategoryData.get(Dati.parcheggioRitiro.systemCarCategoryTypeData.get(Dati.sceltaAlimentazione).systemCarCategoryData.get(Dati.sceltaCategoria).carCategoryID).carCategoryName;
    	chosenDepartureDate = Dati.dataRitiro;
    	chosenArrivalDate = Dati.dataConsegna;
    	ArrayAdapter<ReservationProposalData> arrayAdapter = 
            new ArrayAdapter<ReservationProposalData>(this,R.layout.cell,R.id.category,createItems())
    	{
    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) 
    		{
    			return getViewHolder(position, convertView, parent);
    		}

    		public View getViewHolder(int position, View convertView, ViewGroup parent) 
    		{
    			// The five TextViews are looked up once per inflated row and kept in its tag, so a
    			// recycled row skips findViewById.
    			ViewHolder viewHolder;
    			if(convertView == null) 
    			{
    				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				convertView = inflater.inflate(R.layout.cell, null);
    				viewHolder = new ViewHolder();
    				viewHolder.categoryView = (TextView) convertView.findViewById(R.id.category);
    				viewHolder.parkStartView = (TextView) convertView.findViewById(R.id.parkStart);
    				viewHolder.parkEndView = (TextView) convertView.findViewById(R.id.parkEnd);
    				viewHolder.dateStartView = (TextView) convertView.findViewById(R.id.dateStart);
    				viewHolder.dateEndView = (TextView) convertView.findViewById(R.id.dateEnd);
    				convertView.setTag(viewHolder);
    			} 
    			else 
    				viewHolder = (ViewHolder) convertView.getTag();

    			ReservationProposalData item = getItem(position);
    			// Both colours are set on every call because a recycled row keeps the colour of
    			// the item it showed before. Names match case-insensitively, so "abc" and "ABC"
    			// count as the same.
    			String catName = Dati.mapCarCategoryData.get(item.carCategoryID).carCategoryName;
    			viewHolder.categoryView.setText(catName);
    			//PER IL COLORE//
                if(!catName.equalsIgnoreCase(chosenCarName))
                	viewHolder.categoryView.setTextColor(Color.RED);
                else
                	viewHolder.categoryView.setTextColor(Color.BLACK);
    			String parkRitiroName = Dati.mapParkingData.get(item.departureParkingID).parkingName;
    			viewHolder.parkStartView.setText(parkRitiroName);
    			//PER IL COLORE//
                if(!parkRitiroName.equalsIgnoreCase(chosenDepartureParkName))
                	viewHolder.parkStartView.setTextColor(Color.RED);
                else
                	viewHolder.parkStartView.setTextColor(Color.BLACK);
    			String parkConsegnaName = Dati.mapParkingData.get(item.arrivalParkingID).parkingName;
    			viewHolder.parkEndView.setText(parkConsegnaName);
    			//PER IL COLORE//
                if(!parkConsegnaName.equalsIgnoreCase(chosenArrivalParkName))
                	viewHolder.parkEndView.setTextColor(Color.RED);
                else
                	viewHolder.parkEndView.setTextColor(Color.BLACK);
    			viewHolder.dateStartView.setText(Dati.dateFormatToView.format(item.startDate));
    			// A date counts as equal only when it is neither before nor after the chosen one,
    			// that is the same millisecond, so a proposal starting one minute later is shown
    			// red.
    			if(!item.startDate.before(chosenDepartureDate) && !item.startDate.after(chosenDepartureDate))
    				viewHolder.dateStartView.setTextColor(Color.BLACK);
    			else
    				viewHolder.dateStartView.setTextColor(Color.RED);
    			viewHolder.dateEndView.setText(Dati.dateFormatToView.format(item.endDate));
    			if(!item.endDate.before(chosenArrivalDate) && !item.endDate.after(chosenArrivalDate))
    				viewHolder.dateEndView.setTextColor(Color.BLACK);
    			else
    				viewHolder.dateEndView.setTextColor(Color.RED);
    			return convertView;
    		}
    	};
    	setListAdapter(arrayAdapter);
    }
	/**
	 * Copies the proposals in their original order. The order matters because the clicked position
	 * is later used as an index into Dati.retrPropOutput.reservationProposalData itself.
	 */
	private ArrayList<ReservationProposalData> createItems()
	{
		ArrayList<ReservationProposalData> items = new ArrayList<ReservationProposalData> (0);
		for(ReservationProposalData prop : Dati.retrPropOutput.reservationProposalData)
		{
			items.add(prop);
		}
		return items;
	}
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	super.onListItemClick(l, v, position, id);
    	Logger.log("click on: "+position); 
    	Intent intent = new Intent(this,  RiepilogoActivity.class); 
        // The position is sent instead of the item, so RiepilogoActivity depends on the shared
        // list still holding the same proposals at the same positions.
        intent.putExtra("index", position);
        intent.putExtra("reservationID", resID);
        intent.putExtra("modifica", modifica);
        startActivity(intent);
    }
    /**
     * Holds one row's TextViews for the adapter; it is set as the row's tag when the row is
     * inflated.
     */
    private static class ViewHolder 
    {
        public TextView categoryView;
        public TextView dateEndView;
        public TextView dateStartView;
        public TextView parkEndView;
        public TextView parkStartView;
	}
}
