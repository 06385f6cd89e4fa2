package net.torrario.avg.framework.twit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Opens Twitter's authorization page in the browser, and on the callback stores the access token
 * through TwitterUtils and finishes. Started with the Serializable extra "TwitterSettings".
 * Network calls run on worker threads.
 */
public class TwitterOauth extends Activity {
	private TwitterSettings settings;
	private Twitter twitter;
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = (TwitterSettings) getIntent().getSerializableExtra("TwitterSettings");
		if (!callback(getIntent())) {
			authorize();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		callback(intent);
	}
	private void authorize() {
		if (settings == null) {
			finish();
			return;
		}
		final Twitter t = new TwitterFactory().getInstance();
		t.setOAuthConsumer(settings.consumer_key, settings.consumer_secret);
		twitter = t;
		new Thread(new Runnable() {
			public void run() {
				try {
					final RequestToken rt = t.getOAuthRequestToken(settings.callback_url);
					final Uri uri = Uri.parse(rt.getAuthorizationURL());
					runOnUiThread(new Runnable() {
						public void run() {
							requestToken = rt;
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					finishOnUiThread();
				}
			}
		}).start();
	}
	/**
	 * Returns false when the intent is not the browser's callback. Otherwise gets and stores the
	 * access token, then finishes, also on failure or when the user denied access.
	 */
	private boolean callback(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null || settings == null || !uri.toString().startsWith(settings.callback_url)) {
			return false;
		}
		final String token = uri.getQueryParameter(settings.param_oauth_token);
		final String verifier = uri.getQueryParameter(settings.param_oauth_verifier);
		final Twitter t = twitter;
		final RequestToken rt = requestToken;
		if (t == null || rt == null || verifier == null || !rt.getToken().equals(token)) {
			finish();
			return true;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken at = t.getOAuthAccessToken(rt, verifier);
					TwitterUtils.storeAccessToken(TwitterOauth.this, settings, at);
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				finishOnUiThread();
			}
		}).start();
		return true;
	}
	private void finishOnUiThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}
