/*
 * When the feed dialog completes, requests the created post through a new asynchronous runner and
 * passes the reply to a wall-post listener.
 */
package it.seltevex.eq.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class SampleDialogListener extends BaseDialogListener  {
	Facebook mFacebook;
	AsyncFacebookRunner mAsyncRunner;
	Activity act;
	public SampleDialogListener(Facebook mFacebook, AsyncFacebookRunner asyncRunner,Activity act){
		super();
		this.mFacebook = mFacebook;
		this.mAsyncRunner = asyncRunner;
		this.act = act;

	}

	public void onComplete(Bundle values) {
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		final String postId = values.getString("post_id");
		// Without a post_id in the dialog result, no request is sent.
		if (postId != null) 
		{
			mAsyncRunner.request(postId, new WallPostRequestListener(this.act));
		} 
	}
}
