/*
 * Hosts the follow-me map activity as a child: it is started under a fixed id on each resume and
 * removed on each pause.
 */
package it.seltevex.eq.followme;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;
import android.widget.FrameLayout;

public class FollowMeActivityGroup extends ActivityGroup{

    @Override
	protected void onResume() {
		super.onResume();
		addMapView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		removeMapView();
	}
	private void addMapView(){
		Intent intent = new Intent(this, FollowMeActivity.class);
	    Window window = getLocalActivityManager().startActivity("mapfollow", intent);
	    setContentView(window.getDecorView());
	}
	private void removeMapView(){
		// The content view is replaced before the child activities are removed.
		setContentView(new FrameLayout(this));
	    getLocalActivityManager().removeAllActivities();
		
	}
}
