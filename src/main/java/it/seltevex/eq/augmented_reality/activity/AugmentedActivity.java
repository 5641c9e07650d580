package it.seltevex.eq.augmented_reality.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import it.seltevex.eq.R;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.utils.Dati;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Realtà aumentata: sopra l'anteprima della fotocamera mostra i parcheggi della città scelta
 * consentiti dal contratto, disposti secondo la bussola, e un piccolo radar. Toccando
 * un'etichetta il parcheggio viene scelto come in MappaActivity.finito; come sulla mappa, per il
 * ritiro solo quelli disponibili.
 */
public class AugmentedActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener {

	/**
	 * Horizontal field of view shared by the visibility test and the angle-to-pixel mapping. A
	 * park 30° off centre is at the edge, half a screen width from the middle.
	 */
	private static final float CAMPO_VISIVO = 60f;	//gradi orizzontali inquadrati
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT, WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	private String from;
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * The preview needs both an open camera and a live surface. Whichever of onResume and
	 * surfaceCreated comes second starts it.
	 */
	private boolean superficiePronta = false;
	private SensorManager sensorManager;
	/**
	 * Latest reading of each sensor. The orientation is computed only after both have arrived at
	 * least once.
	 */
	private float[] gravita, geomagnetico;
	private float azimut = 0;	//gradi da nord della direzione inquadrata
	private int raggio = 10;	//km impostati dalla seek bar
	private FrameLayout etichette;
	private View radar;
	private final ArrayList<Voce> voci = new ArrayList<Voce>();

	private static class Voce {
		TextView etichetta;
		float distanza, rilevamento;	//metri, gradi da nord
		boolean libero;	//disponibile: verde come sulla mappa, altrimenti grigio
		/**
		 * Added to topMargin in aggiorna, so labels for the same point sit one under another
		 * instead of overlapping.
		 */
		int scarto;	//pixel sotto le etichette precedenti dello stesso punto
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("from");
		// sensorManager is assigned only later in onCreate. After this early finish it stays null,
		// so onResume checks isFinishing and onPause checks for null.
		if (Dati.whereIam == null) { finish(); return; }	//senza posizione non c'è nulla da mostrare
		setContentView(R.layout.augmented);
		holder = ((SurfaceView) findViewById(R.id.camera)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	//necessario prima di Android 3.0
		ViewGroup ar = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_ar, null);
		addContentView(ar, new ViewGroup.LayoutParams(MATCH, MATCH));
		etichette = new FrameLayout(this);	//sotto radar e seek bar
		ar.addView(etichette, 0, new ViewGroup.LayoutParams(MATCH, MATCH));
		((FrameLayout) findViewById(R.id.layout_radar)).addView(radar = new Radar(this));
		final TextView km = (TextView) findViewById(R.id.km);
		km.setText(raggio + " km");
		SeekBar seekBar = (SeekBar) findViewById(R.id.layout_seekbar);
		seekBar.setMax(49);	//da 1 a 50 km
		seekBar.setProgress(raggio - 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				// Progress 0 gives 1 km, so raggio is never 0. The divisions by raggio * 1000 in
				// aggiorna and in the radar rely on this.
				raggio = progress + 1;
				km.setText(raggio + " km");
				aggiorna();
			}
			public void onStartTrackingTouch(SeekBar s) {}
			public void onStopTrackingTouch(SeekBar s) {}
		});

		//parcheggi della città consentiti dal contratto, come in MappaActivity.creaElencoParcheggi
		double lat = Dati.whereIam.getLatitudeE6() / 1E6, lng = Dati.whereIam.getLongitudeE6() / 1E6;
		// Requires a login and a chosen contract, because sceltaContratto is -1 when none is
		// chosen.
		int contratto = Dati.authOutput.userData.contractData.get(Dati.sceltaContratto).contractID;
		// Requires retrParkOutput to be loaded and the region and city indexes to be valid for it.
		for (final SystemParkingData park : Dati.retrParkOutput.systemProvinceData.get(Dati.sceltaRegione).systemCityData.get(Dati.sceltaCittaRegione).systemParkingData) {
			if (!park.allowedContractID.contains(contratto))
				continue;
			Voce voce = new Voce();
			float[] ris = new float[2];	//distanza in metri e direzione iniziale in gradi
			Location.distanceBetween(lat, lng, park.parkingLatitude, park.parkingLongitude, ris);
			voce.distanza = ris[0];
			voce.rilevamento = ris[1];
			//come sulla mappa: per il ritiro i parcheggi non disponibili sono grigi
			voce.libero = park.available || !"Parcheggio Ritiro".equalsIgnoreCase(from);
			TextView t = voce.etichetta = new TextView(this);
			// For example, 850.4 m shows as "850 m" and 1234 m as "1,2 km". Locale.ITALY gives the
			// decimal comma.
			t.setText(park.parkingName + "\n" + (voce.distanza < 1000 ? Math.round(voce.distanza) + " m"
					: String.format(Locale.ITALY, "%.1f km", voce.distanza / 1000)));
			t.setTag(park.parkingName);	//per ritrovare l'etichetta
			t.setGravity(Gravity.CENTER);
			t.setPadding(8, 4, 8, 4);
			t.setTextColor(voce.libero ? Color.WHITE : Color.LTGRAY);
			t.setBackgroundColor(0xAA000000);
			if (voce.libero)
				t.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						scegli(park);
					}
				});
			//sullo stesso punto le etichette si impilano, così ognuna si può toccare
			t.measure(0, 0);
			// Floats are compared exactly, so only identical coordinates stack. The third label at
			// one point is pushed down by two label heights.
			for (Voce altra : voci)
				if (altra.distanza == voce.distanza && altra.rilevamento == voce.rilevamento)
					voce.scarto += t.getMeasuredHeight();
			etichette.addView(t, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
			voci.add(voce);
		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// First placement runs before any sensor event, with azimut 0 (north).
		aggiorna();
	}

	/** Salva la scelta come MappaActivity.finito e torna a ParcheggiActivity. */
	private void scegli(SystemParkingData park) {
		// A pickup choice also sets the delivery park. A delivery choice sets only the delivery
		// park.
		if ("Parcheggio Ritiro".equalsIgnoreCase(from))
			Dati.parcheggioRitiro = park;	//il ritiro imposta anche la consegna
		Dati.parcheggioConsegna = park;
		// The extra repeats from, so the caller knows which choice changed.
		setResult(RESULT_OK, new Intent().putExtra("parcheggio", from));
		finish();
	}

	/** Angolo riportato tra -180 e 180 gradi. */
	private static float normalizza(float gradi) {
		// Java % keeps the sign, and +540 makes the value positive for any remainder in (-360,
		// 360). For example, 190 gives -170 and -190 gives 170.
		return ((gradi % 360) + 540) % 360 - 180;
	}

	/** Mostra le etichette entro il raggio e nel campo visivo, e ridisegna il radar. */
	private void aggiorna() {
		// Width and height are 0 before the first layout, as in the call from onCreate, so the
		// screen size is used instead.
		int larghezza = etichette.getWidth() > 0 ? etichette.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int altezza = etichette.getHeight() > 0 ? etichette.getHeight() : getResources().getDisplayMetrics().heightPixels;
		for (Voce voce : voci) {
			float diff = normalizza(voce.rilevamento - azimut);
			boolean visibile = voce.distanza <= raggio * 1000f && Math.abs(diff) <= CAMPO_VISIVO / 2;
			voce.etichetta.setVisibility(visibile ? View.VISIBLE : View.GONE);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) voce.etichetta.getLayoutParams();
			// For example, diff 15° on a 1080 px wide screen gives 270 px right of centre. With
			// CENTER_HORIZONTAL, a left margin moves the label right and a right margin moves it
			// left.
			int spostamento = (int) (diff / CAMPO_VISIVO * larghezza);	//dal centro dello schermo
			lp.leftMargin = Math.max(spostamento, 0);
			lp.rightMargin = Math.max(-spostamento, 0);
			// Distance 0 gives 10% of the height and the full radius gives 70%. For example, 5 km
			// out of 10 gives 40% of the height, plus scarto.
			lp.topMargin = (int) (altezza * (0.1f + 0.6f * voce.distanza / (raggio * 1000f))) + voce.scarto;	//più lontano, più in basso
			voce.etichetta.setLayoutParams(lp);
		}
		radar.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())	//partita senza posizione
			return;
		for (int tipo : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
			Sensor sensore = sensorManager.getDefaultSensor(tipo);
			// A missing sensor is not registered. Without both sensors azimut stays 0 and the view
			// always faces north.
			if (sensore != null)
				sensorManager.registerListener(this, sensore, SensorManager.SENSOR_DELAY_UI);
		}
		apriCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		// The camera is released so others can open it. It is set to null so apriCamera opens it
		// again on the next onResume.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Apre la fotocamera e avvia l'anteprima; senza fotocamera l'anteprima resta vuota. */
	private void apriCamera() {
		try {
			if (camera == null)
				camera = Camera.open();
			if (camera == null || !superficiePronta)
				return;
			// Called from both onResume and surfaceCreated, so any running preview is stopped
			// before it is set up again.
			camera.stopPreview();
			//la fotocamera posteriore è montata ruotata di 90 gradi rispetto allo schermo
			camera.setDisplayOrientation((450 - 90 * getWindowManager().getDefaultDisplay().getRotation()) % 360);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder h) {
		superficiePronta = true;
		apriCamera();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder h) {
		// The preview stops before the surface goes away. The camera stays open until onPause.
		superficiePronta = false;
		if (camera != null)
			camera.stopPreview();
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravita = event.values.clone();
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetico = event.values.clone();
		float[] r = new float[9], rimappata = new float[9], orientamento = new float[3];
		// getRotationMatrix returns false when the readings are unusable, for example in free
		// fall. The label positions are then left unchanged.
		if (gravita == null || geomagnetico == null || !SensorManager.getRotationMatrix(r, null, gravita, geomagnetico))
			return;
		//telefono in verticale con la fotocamera verso l'orizzonte, per ogni rotazione dello schermo
		int[][] assi = {{SensorManager.AXIS_X, SensorManager.AXIS_Z}, {SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X},
				{SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Z}, {SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X}};
		// rot is 0..3 and selects the row of assi for that screen rotation.
		int rot = getWindowManager().getDefaultDisplay().getRotation();
		SensorManager.remapCoordinateSystem(r, assi[rot][0], assi[rot][1], rimappata);
		SensorManager.getOrientation(rimappata, orientamento);
		//filtro passa basso perché le etichette non tremolino
		azimut = normalizza(azimut + 0.2f * normalizza((float) Math.toDegrees(orientamento[0]) - azimut));
		aggiorna();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/** Radar: i parcheggi entro il raggio come punti; in alto la direzione inquadrata. */
	private class Radar extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Radar(Context context) { super(context); }

		@Override
		protected void onDraw(Canvas canvas) {
			// The radar is as wide as the shorter side of the view.
			float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
			paint.setColor(0x88000000);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, 3, paint);	//la mia posizione
			for (Voce voce : voci) {
				if (voce.distanza > raggio * 1000f)
					continue;
				// The angle is relative to the view direction, so a park straight ahead is drawn
				// above the centre. Canvas y grows downward, hence the minus before cos.
				double ang = Math.toRadians(voce.rilevamento - azimut);
				// Using r - 3 keeps the 3 px dot inside the circle. For example, 5 km out of 10
				// with r = 100 gives 48.5 px.
				float d = voce.distanza / (raggio * 1000f) * (r - 3);
				paint.setColor(voce.libero ? Color.GREEN : Color.GRAY);
				canvas.drawCircle(cx + (float) Math.sin(ang) * d, cy - (float) Math.cos(ang) * d, 3, paint);
			}
		}
	}
}
