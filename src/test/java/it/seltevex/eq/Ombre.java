package it.seltevex.eq;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Ombre senza metodi propri: sostituiscono i finti TabHost/TabActivity di Robolectric, cosi' gira il
 * codice vero del framework e le schede avviano le loro Activity (ROBOLECTRIC.md).
 */
public class Ombre {

	@Implements(TabHost.class)
	public static class OmbraTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class OmbraTabSpec {
	}

	@Implements(TabActivity.class)
	public static class OmbraTabActivity extends ShadowActivity {
	}

	/** LocalActivityManager su API 35 chiede questo al contesto di sistema, che qui non c'e'. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class OmbraSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so LocalActivityManager starts the tab Activities as ordinary
			// Activities.
			return false;
		}
	}
}
