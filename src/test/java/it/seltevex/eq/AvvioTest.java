package it.seltevex.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import it.seltevex.eq.login.LoginActivity;
import it.seltevex.eq.utils.Dati;

/**
 * L'avvio come lo fa l'utente (ed e' il comando di avvio del README): l'Intent del launcher apre lo
 * splash, che dopo la sua attesa apre il login; il login scarica le città dal server sostituto.
 * Stampa lo schermo raggiunto e ne scrive l'immagine in target/avvio.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioTest {

	@Test
	public void loSplashApreIlLoginConLeCittaDelServer() throws Exception {
		// Start the substitute server before the splash, so the login's city download reaches it.
		Prova.server();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.seltevex.eq");
		IcsMobActivity splash = Robolectric.buildActivity(IcsMobActivity.class, launcher).setup().get();

		// Peeking does not consume the Intent; getNextStartedActivity below takes it.
		Prova.aspetta(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent prossimo = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), prossimo.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, prossimo).setup().get();
		Spinner citta = (Spinner) login.findViewById(R.id.citta);
		Prova.aspetta(() -> citta.getCount() > 0);
		// The server data holds two cities, and Milano is selected first.
		assertEquals("Milano", citta.getSelectedItem());
		assertEquals(2, citta.getCount());

		System.out.println(Prova.schermo(login));
		View schermo = login.getWindow().getDecorView();
		// The decor view is laid out after setup(), so its size gives the image size.
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream cannot be opened.
		try (FileOutputStream png = new FileOutputStream(new File("target/avvio.png"))) {
			assertNotNull(bitmap);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	@Test
	public void loSplashRicreatoDuranteLAttesaApreIlLoginUnaVolta() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.seltevex.eq");
		ActivityController<IcsMobActivity> splash = Robolectric.buildActivity(IcsMobActivity.class, launcher).setup();
		IcsMobActivity primo = splash.get();
		// recreate() swaps the controller's Activity, so splash.get() now returns the new splash
		// while primo keeps the old one.
		splash.recreate(); // il telefono ruotato durante l'attesa

		// il thread del nuovo splash apre il login e chiude lo splash; quello del primo non apre niente
		Prova.aspetta(() -> splash.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		// The first splash's thread must start nothing, or the login would open twice.
		assertNull(shadowOf(primo).getNextStartedActivity());
	}

	@Test
	public void conIlLoginAutomaticoLoSplashRiempieLeMappeEApreLaHome() throws Exception {
		// Empty the maps first, so the asserts below prove that this splash filled them.
		Dati.mappaErrori.clear();
		Dati.mappaIcone.clear();
		Dati.mappaStati.clear();
		// The preferences file name must match the one the app reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit()
				.putBoolean("loginAutomatico", true).commit();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.seltevex.eq");
		IcsMobActivity splash = Robolectric.buildActivity(IcsMobActivity.class, launcher).setup().get();

		// il thread dello splash apre la home e poi chiude lo splash
		Prova.aspetta(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.hasExtra("isFromLogin"));
		// With hasExtra checked and true as the default, a false here can only be the value that
		// was actually sent.
		assertFalse(home.getBooleanExtra("isFromLogin", true));
		assertEquals("Username o password non validi.", Dati.mappaErrori.get("USR-AUTH-401"));
		assertEquals(Integer.valueOf(R.drawable.auto_ready), Dati.mappaIcone.get(0));
		assertEquals("In corsa", Dati.mappaStati.get(4));

		// Back sullo splash chiude l'app
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
