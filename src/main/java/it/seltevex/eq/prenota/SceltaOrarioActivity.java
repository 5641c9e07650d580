/*
 * Lets the user pick a pickup or delivery date and time, chosen by the "orario" extra, and stores
 * the result in the shared Dati fields. onCreate wires the two pickers and calls setBase. setBase
 * sets the pickers from the stored date and computes the lower bound (now, rounded up to the grid
 * interval). When a pickup date exists, it also computes the upper bound (pickup plus the maximum
 * duration). The date listener clamps the picked day into those bounds and then re-runs
 * controlTime, which the time listener also uses to clamp and snap minutes to the grid. conferma
 * builds the final Date, and confirming a pickup also moves delivery to pickup plus the minimum
 * duration.
 */
package it.seltevex.eq.prenota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import it.seltevex.eq.R;
import it.seltevex.eq.utils.Dati;

import java.util.Calendar;
import java.util.Date;

public class SceltaOrarioActivity extends Activity {

    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;

    /**
     * Used as a modulus in setBase and controlTime, so it must be assigned from
     * Dati.reservationGridInterval before setBase runs.
     */
    private static int TIME_PICKER_INTERVAL = -1;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private String titolo = "";
    /**
     * Minutes to milliseconds, e.g. 60 becomes 3,600,000; evaluated when the instance is built, so
     * Dati.retrSystOutput must already hold settings by then.
     */
    int minMilli = Dati.retrSystOutput.systemSettingsData.get(0).systemReservationSettingsData.get(0).reservationMinDuration * 60 * 1000;
    /**
     * Multiplying by 1000L makes this product long.
     */
    long maxMilli = Dati.retrSystOutput.systemSettingsData.get(0).systemReservationSettingsData.get(0).reservationMaxDuration * 60 * 1000L;

    Calendar cal = Calendar.getInstance();
    Date dataMinima = Calendar.getInstance().getTime();
    Date dataMassima = Calendar.getInstance().getTime();

    int minHour, minMinute, minDay, minMonth, minYear;
    int maxHour, maxMinute, maxDay, maxMonth, maxYear;

    /**
     * Last minute value written by this activity; controlTime compares against it to tell
     * scrolling up from scrolling down.
     */
    int previousMinute = -1;

    private Date dataScelta = Calendar.getInstance().getTime();
    /**
     * While true, a nested onDateChanged caused by view.updateDate skips the clamping block and
     * only rechecks the time.
     */
    boolean change = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceltaorario);

        TIME_PICKER_INTERVAL = Dati.reservationGridInterval;
        Bundle extras = getIntent().getExtras();
        // Extras must be present; the string selects the mode, matched case-insensitively against
        // "Orario Ritiro" and "Orario Consegna".
        titolo = extras.getString("orario");

        TextView tt = (TextView) findViewById(R.id.titolo);
        tt.setText(titolo);

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // Runs before the time listener is attached, so the initial setCurrentMinute and
        // setCurrentHour calls do not go through controlTime.
        setBase();

        timePicker.setOnTimeChangedListener(mTimePickerListener);
    }

    /**
     * Il base determina:
     * - il default iniziale per quella data ritiro o consegna
     * - il minimo, cioé oggi (dataMinima)
     * - il massimo, cioé la data ritiro + durata massima (dataMassima)
     */
    void setBase() {
        if (titolo.equalsIgnoreCase("Orario Ritiro")) {
            if (Dati.dataRitiro != null)
                cal.setTime(Dati.dataRitiro);
        } else if (titolo.equalsIgnoreCase("Orario Consegna")) {
            if (Dati.dataConsegna != null)
                cal.setTime(Dati.dataConsegna);
        }

        // Date iniziali
        minYear = cal.get(Calendar.YEAR);
        minMonth = cal.get(Calendar.MONTH);
        minDay = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.init(minYear, minMonth, minDay, mDatePickerListener);
        // Deprecated Date constructor: year is offset by 1900, and the time is midnight, so only
        // the day matters.
        dataScelta = new Date(minYear - 1900, minMonth, minDay);

        // Orario iniziale
        minHour = cal.get(Calendar.HOUR_OF_DAY);
        minMinute = cal.get(Calendar.MINUTE);
        // Rounds up to the grid, e.g. interval 15 and minute 52: floor 45, then 60, which becomes
        // minute 0 of the next hour.
        if (minMinute % TIME_PICKER_INTERVAL != 0) {
            int minuteFloor = minMinute - (minMinute % TIME_PICKER_INTERVAL);
            minMinute = minuteFloor + TIME_PICKER_INTERVAL;
            if (minMinute >= (60)) {
                minMinute = 0;
                minHour++;
            }
        }
        timePicker.setCurrentMinute(minMinute);
        previousMinute = minMinute;
        timePicker.setCurrentHour(minHour);

        // Oggi, per il minimo
        Calendar subCal = Calendar.getInstance();
        // From here the min fields describe the lower bound (now), no longer the initial picker
        // value.
        minYear = subCal.get(Calendar.YEAR);
        minMonth = subCal.get(Calendar.MONTH);
        minDay = subCal.get(Calendar.DAY_OF_MONTH);
        minHour = subCal.get(Calendar.HOUR_OF_DAY);
        minMinute = subCal.get(Calendar.MINUTE);
        // porta i minuti al TIME_PICKER_INTERVAL piu vicino in su
        if (minMinute % TIME_PICKER_INTERVAL != 0) {
            int minuteFloor = minMinute - (minMinute % TIME_PICKER_INTERVAL);
            minMinute = minuteFloor + TIME_PICKER_INTERVAL;
            if (minMinute >= (60)) {
                minMinute = 0;
                minHour++;
            }
        }

        // L'orario, per il max
        if (Dati.dataRitiro != null) {
            Calendar calForMax = Calendar.getInstance();
            calForMax.setTime(Dati.dataRitiro);
            // E.g. pickup on the 1st at 10:00 with a 2880-minute maximum gives 10:00 on the 3rd.
            calForMax.setTimeInMillis(calForMax.getTimeInMillis() + maxMilli);
            maxYear = calForMax.get(Calendar.YEAR);
            maxMonth = calForMax.get(Calendar.MONTH);
            maxDay = calForMax.get(Calendar.DAY_OF_MONTH);
            maxHour = calForMax.get(Calendar.HOUR_OF_DAY);
            maxMinute = calForMax.get(Calendar.MINUTE);
        }

        // Both bounds are date-only; hour and minute limits live in minHour/minMinute and
        // maxHour/maxMinute.
        dataMinima = new Date(minYear - 1900, minMonth, minDay);

        dataMassima = new Date(maxYear - 1900, maxMonth, maxDay);
    }

    /**
     * Riporta la data scelta entro i limiti minimo (e massimo per la consegna)
     * e ricontrolla l'orario.
     */
    private DatePicker.OnDateChangedListener mDatePickerListener = new DatePicker.OnDateChangedListener() {
        // Clamps field by field, e.g. minimum 15 March and pick 10 March of the same year: year
        // and month pass, the day becomes 15; the upper clamp applies only in delivery mode.
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (!change) {
                dataScelta = new Date(year - 1900, monthOfYear, dayOfMonth);

                if (year < minYear) {
                    change = true;
                    year = minYear;
                }
                if ((monthOfYear < minMonth) && (year == minYear)) {
                    change = true;
                    monthOfYear = minMonth;
                }
                if ((dayOfMonth < minDay) && (year == minYear) && (monthOfYear == minMonth)) {
                    change = true;
                    dayOfMonth = minDay;
                }
                if (titolo.equalsIgnoreCase("Orario Consegna")) {
                    if (year > maxYear) {
                        change = true;
                        year = maxYear;
                    }
                    if (monthOfYear > maxMonth && (year == maxYear)) {
                        change = true;
                        monthOfYear = maxMonth;
                    }
                    if (dayOfMonth > maxDay && (year == maxYear) && (monthOfYear == maxMonth)) {
                        change = true;
                        dayOfMonth = maxDay;
                    }
                }

                if (change) {
                    view.updateDate(year, monthOfYear, dayOfMonth);
                }
                change = false;
            }
            // Runs on every call, including the nested one, so the time is rechecked against the
            // newly chosen day.
            controlTime(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    };

    /**
     * Set while controlTime writes to the picker itself, so the nested onTimeChanged skips the
     * grid-snapping block.
     */
    private boolean mIgnoreEvent = false;

    private TimePicker.OnTimeChangedListener mTimePickerListener =
            new TimePicker.OnTimeChangedListener() {
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    controlTime(timePicker, hourOfDay, minute);
                }
            };

    /**
     * Computes the wanted minute in min, clamping the hour by writing it straight to the picker,
     * then snaps min to the grid and writes it back only if it differs from the reported minute.
     */
    private void controlTime(TimePicker timePicker, int hourOfDay, int minute) {
        int min = minute;

        Calendar cale = Calendar.getInstance();
        cale.setTime(dataScelta);
        // Day of month comes from a Calendar, while year and month below come from the deprecated
        // Date getters.
        int giornoScelto = cale.get(Calendar.DAY_OF_MONTH);
        cale.setTime(dataMinima);
        int giornoMinimo = cale.get(Calendar.DAY_OF_MONTH);
        cale.setTime(dataMassima);
        int giornoMassimo = cale.get(Calendar.DAY_OF_MONTH);

        // Only day of month and month are compared, and for today's limits also the year.
        if ((dataScelta.getYear() == dataMinima.getYear()) && (dataScelta.getMonth() == dataMinima.getMonth()) &&
                (giornoScelto <= giornoMinimo)) {
            // This hour write is not wrapped in mIgnoreEvent, so a resulting nested onTimeChanged
            // runs controlTime in full with the new hour.
            if (hourOfDay < minHour)
                timePicker.setCurrentHour(minHour);
            if ((minute < minMinute) && (hourOfDay == minHour)) {
                min = minMinute;
            }
        }

        if (titolo.equalsIgnoreCase("Orario Consegna")) {
            if ((dataScelta.getMonth() == dataMassima.getMonth()) &&
                    (giornoScelto >= giornoMassimo)) {
                if (hourOfDay > maxHour)
                    timePicker.setCurrentHour(maxHour);
                if ((minute > maxMinute) && (hourOfDay >= maxHour))
                    min = maxMinute;
            }
        }

        if (!mIgnoreEvent) {
            // Example with interval 15 and previousMinute 30: moving to 31 gives floor 30, going
            // up gives 45; moving from 45 to 44 gives 30; moving from 0 to 59 gives 45 and one
            // hour earlier.
            if (min % TIME_PICKER_INTERVAL != 0) {
                int minuteFloor = min - (min % TIME_PICKER_INTERVAL);
                // Scrolling up rounds to the next step, scrolling down to the step below; 59 means
                // the minute wrapped backwards from 0, so the hour also goes back by one, wrapping
                // 0 to 23.
                if ((min > previousMinute) && (min != 59)) {
                    min = minuteFloor + TIME_PICKER_INTERVAL;
                } else {
                    if (min == 59) {
                        mIgnoreEvent = true;
                        timePicker.setCurrentHour((timePicker.getCurrentHour() + 23) % 24);
                        mIgnoreEvent = false;
                    }
                    min = minuteFloor;
                }
                // E.g. 45 to 46 rounds up to 60, so the minute becomes 0 and the hour advances,
                // wrapping 23 to 0.
                if (min >= (60)) {
                    min = 0;
                    mIgnoreEvent = true;
                    if (timePicker.getCurrentHour() + 1 == 24) {
                        timePicker.setCurrentHour(0);
                    } else {
                        timePicker.setCurrentHour(timePicker.getCurrentHour() + 1);
                    }
                    mIgnoreEvent = false;
                }
            }
            mIgnoreEvent = true;
            // previousMinute is updated only when the minute is rewritten here.
            if (min != minute) {
                timePicker.setCurrentMinute(min);
                previousMinute = min;
            }
            mIgnoreEvent = false;
        }
    }

    public void conferma(View v) {
        // Reads the pickers directly, so the result is whatever they show at confirmation time.
        Date data = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        if (titolo.equalsIgnoreCase("Orario Ritiro")) {
            Dati.dataRitiro = data;

            // cCons is the same object as cal, so cal is changed too; e.g. pickup 10:00 with a
            // 60-minute minimum sets delivery to 11:00, replacing any earlier delivery choice.
            Calendar cCons = cal;
            cCons.setTime(Dati.dataRitiro);
            cCons.add(Calendar.MILLISECOND, minMilli);
            Dati.dataConsegna = cCons.getTime();
        } else
            Dati.dataConsegna = data;

        Intent intent = getIntent();
        // No extras are added; the chosen dates travel through Dati.
        setResult(RESULT_OK, intent);
        finish();
    }

}
