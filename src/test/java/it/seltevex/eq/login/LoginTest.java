package it.seltevex.eq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.Prova;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void unLoginBuonoSalvaLeScelteEApreLaHome() throws Exception {
		Intent home = Prova.accedi("mario.rossi", "eq2026");
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		SharedPreferences pref = Prova.login.getSharedPreferences("MyPrefsFileEQ", 0);
		assertEquals("mario.rossi", pref.getString("username", ""));
		assertFalse(pref.getBoolean("loginAutomatico", true));
	}

	@Test
	public void unaPasswordSbagliataMostraIlSuoTesto() throws Exception {
		assertNull(Prova.accedi("mario.rossi", "sbagliata"));
		assertEquals("Username o password non validi.", ShadowToast.getTextOfLatestToast());
	}
}
