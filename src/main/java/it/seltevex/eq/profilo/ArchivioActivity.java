/*
 * Shows the reservation history for a date range and lets the user change either end. onCreate
 * sets the range from one month before to one month after today, labels both buttons and calls
 * updateDisplay. updateDisplay widens the range to whole days, fetches the history on a background
 * thread and posts message 0 to uiCallback, which builds the list adapter on the UI thread.
 * setData records which button was pressed and reopens the shared date dialog, whose callback runs
 * updateDisplay again. Tapping a row opens DettagliActivity with the row position, and onResume
 * refetches when Dati.modify is set.
 */
package it.seltevex.eq.profilo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.reservation.ReservationService;
import it.seltevex.eq.reservation.model.ReservationHistoryData;
import it.seltevex.eq.reservation.model.RetrHistInput;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ArchivioActivity extends ListActivity {
	ArrayAdapter<ReservationHistoryData> arrayAdapter;

	private int mYear;
	private int mMonth;
	private int mDay;

	private Date toDate;
	private Date fromDate;

	Calendar cal;
	DatePickerDialog datePicker;

	static final int DATE_DIALOG_ID = 0;
	private Button daBtn;
	private Button aBtn;
	/**
	 * -1 means no button yet, 0 the start button, 1 the end button; it stays set, so a later
	 * updateDisplay reapplies mYear/mMonth/mDay to the same bound.
	 */
	private int fromBtn = -1;

	private ProgressDialog progDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archivio);

		// ottieni la data corrente
		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		// E.g. on 15 May: toDate becomes 15 June, then going back two months gives fromDate 15
		// April, leaving cal on fromDate.
		cal.add(Calendar.MONTH, 1);
		toDate = cal.getTime();
		cal.add(Calendar.MONTH, -2);
		fromDate = cal.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		daBtn = (Button) findViewById(R.id.dabtn);
		daBtn.setText(sdf.format(fromDate));

		aBtn = (Button) findViewById(R.id.abtn);
		aBtn.setText(sdf.format(toDate));

		// Created once and handed out by onCreateDialog; setData moves it to the relevant date
		// before each showing.
		datePicker = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

		// visualizza le date e avvia la ricerca dello storico
		updateDisplay();
	}

	private void loadAdapter() {
		// Backed directly by Dati.retrHistOutput.reservationHistoryData, so a row position indexes
		// that list; a new adapter is built on every load.
		arrayAdapter = new ArrayAdapter<ReservationHistoryData>(this, R.layout.cellarchivio, R.id.category, Dati.retrHistOutput.reservationHistoryData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getViewHolder(position, convertView, parent);
			}

			public View getViewHolder(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Inflated rows keep their looked-up views in a ViewHolder tag, so recycled rows
				// skip findViewById.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.cellarchivio, null);
					viewHolder = new ViewHolder();

					viewHolder.reservationIDView = (TextView) convertView.findViewById(R.id.codice);
					viewHolder.categoryView = (TextView) convertView.findViewById(R.id.category);
					viewHolder.parkStartView = (TextView) convertView.findViewById(R.id.parkStart);
					viewHolder.parkEndView = (TextView) convertView.findViewById(R.id.parkEnd);
					viewHolder.dateStartView = (TextView) convertView.findViewById(R.id.dateStart);
					viewHolder.dateEndView = (TextView) convertView.findViewById(R.id.dateEnd);
					viewHolder.stateView = (ImageView) convertView.findViewById(R.id.stato);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				ReservationHistoryData item = getItem(position);
				viewHolder.reservationIDView.setText(""+item.reservationID);
				String tipo = item.carName;
				// The category name from the map takes precedence, and carName is the fallback;
				// the parking labels below fall back to "parcheggio " plus the ID.
				if(Dati.mapCarCategoryData.get(item.carCategoryID)!=null)
					tipo = Dati.mapCarCategoryData.get(item.carCategoryID).carCategoryName;

				viewHolder.categoryView.setText(tipo);
				
				tipo = "parcheggio " + item.departureParkingID;
				if(Dati.mapParkingData.get(item.departureParkingID)!=null)
					tipo = Dati.mapParkingData.get(item.departureParkingID).parkingName;
				viewHolder.parkStartView.setText(tipo);
				
				tipo = "parcheggio " + item.arrivalParkingID;
				if(Dati.mapParkingData.get(item.arrivalParkingID)!=null)
					tipo = Dati.mapParkingData.get(item.arrivalParkingID).parkingName;

				viewHolder.parkEndView.setText(tipo);

				viewHolder.dateStartView.setText(Dati.dateFormatToView.format(item.reservationStartDate));
				viewHolder.dateEndView.setText(Dati.dateFormatToView.format(item.reservationEndDate));
				
					viewHolder.stateView.setBackgroundResource(Dati.mappaIcone.get(item.reservationStateID));

				return convertView;
			}
		};
		setListAdapter(arrayAdapter);
	}

	private static class ViewHolder {
		public TextView reservationIDView;
		public TextView categoryView;
		public TextView parkStartView;
		public TextView parkEndView;
		public TextView dateStartView;
		public TextView dateEndView;
		public ImageView stateView;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// apre i dettagli della prenotazione selezionata
		Intent intent = new Intent(this, DettagliActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	public void setData(View target) {

		switch (target.getId()) {
		case R.id.dabtn:
			// The chosen button's date seeds cal, so the dialog opens on the current bound; an
			// unknown view leaves cal on its last date.
			fromBtn = 0;
			cal.setTime(fromDate);
			break;
		case R.id.abtn:
			fromBtn = 1;
			cal.setTime(toDate);
			break;

		default:
			break;
		}
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		datePicker.updateDate(mYear, mMonth, mDay);
		// Each call goes through onPrepareDialog, which shows the dialog.
		showDialog(DATE_DIALOG_ID);

	}

	@Override
	public void onResume() {
		super.onResume();
		// ricarica lo storico se modificato, altrimenti aggiorna la lista
		if (Dati.modify) {
			updateDisplay();
			Dati.modify = false;
		} else if (arrayAdapter != null) {
			arrayAdapter.notifyDataSetChanged();
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return datePicker;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialog.show();
	}

	// updates the dates shown on the buttons and reloads the reservation history
	private void updateDisplay() {
		// Midnight of the picked day, built with the deprecated constructor's 1900 year offset.
		Date data = new Date(mYear - 1900, mMonth, mDay);

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		if (fromBtn == 0) {
			fromDate = data;
			daBtn.setText(sdf.format(fromDate));
		} else if (fromBtn == 1) {
			toDate = data;
			aBtn.setText(sdf.format(toDate));
		}

		// Mutates the Date objects in place so the query spans from 00:00:00 of the first day to
		// 23:59:59 of the last.
		toDate.setHours(23);
		toDate.setMinutes(59);
		toDate.setSeconds(59);
		fromDate.setHours(0);
		fromDate.setMinutes(0);
		fromDate.setSeconds(0);

		// Indeterminate and cancelable; closed by the handler or in the catch block.
		progDialog = ProgressDialog.show(this, "", "Ricerca storico prenotazioni...", true, true);

		Thread thrd = new Thread() {
			public void run() {
				try {
					String dateS = XmlUtils.ConvertDateToString(fromDate);
					String dateE = XmlUtils.ConvertDateToString(toDate);
					Dati.retrHistInput=null;
					// Uses the request and ticket IDs from the stored authentication, which must
					// already be filled.
					Dati.retrHistInput = new RetrHistInput(Dati.authInput.requestID, Dati.authOutput.ticketID, dateS, dateE);
					ReservationService.retrieveReservationHistoryService(Dati.retrHistInput);
					// Hands control back to the UI thread, where the adapter and views may be
					// touched.
					uiCallback.sendEmptyMessage(0);
				} catch (Exception e) {
					// On any exception no message is sent, so the list keeps its previous content.
					progDialog.dismiss();
				}
			}
		};
		thrd.start();
	}

	// the handler that receives callbacks from the thread loading the reservation history
	private Handler uiCallback = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadAdapter();
				progDialog.dismiss();
				if (Dati.retrHistOutput.reservationHistoryData.size() == 0)
					Toast.makeText(getBaseContext(), "Attenzione! Non sono state trovate prenotazioni in base ai tuoi parametri di ricerca!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				progDialog.dismiss();
				String msgToast = "Attenzione! " + Dati.mappaErrori.get(Dati.cancelPropOutput.statusCode);
				int duration = Toast.LENGTH_LONG;
				if (Dati.cancelPropOutput.statusCode.toString().contains("200")) {
					msgToast = "Prenotazione cancellata con successo!";
					duration = Toast.LENGTH_SHORT;
				}
				Toast.makeText(getBaseContext(), msgToast, duration).show();
			}
		}
	};

}
