package net.torrario.avg.innocentbullet_gp;

import static net.torrario.avg.innocentbullet_gp.AvgTest.idle;
import static net.torrario.avg.innocentbullet_gp.AvgTest.launch;
import static net.torrario.avg.innocentbullet_gp.AvgTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import net.torrario.avg.framework.twit.TwitterOauth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private Avg avg;

	@Before
	public void openPanel() {
		StubServer.start();
		avg = launch();
		select(avg, AvgTest.TWITTER);
		assertTrue(avg.tTwitterView.getVisible());
	}

	private void click(int id) {
		avg.absoluteLayout.findViewById(id).performClick();
		idle(50);
	}

	/** Logs in: the OAuth activity, the browser's authorization and its callback, then a tick. */
	private void login() throws Exception {
		// the purchase check started at launch is not the browser
		shadowOf(avg).clearNextStartedActivities();
		click(TTwitterView.LOGINBUTTON_ID);
		Intent start = shadowOf(avg).getNextStartedActivity();
		ActivityController<TwitterOauth> oauth = Robolectric.buildActivity(TwitterOauth.class, start).setup();
		Intent browser = null;
		for (int i = 0; i < 100 && browser == null; i++) {
			Thread.sleep(20);
			idle(10);
			browser = shadowOf(oauth.get()).getNextStartedActivity();
		}
		HttpURLConnection page = (HttpURLConnection)new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		for (int i = 0; i < 100 && !oauth.get().isFinishing(); i++) {
			Thread.sleep(20);
			idle(10);
		}
		idle(100);
		// the user and the icon are looked up off the UI thread
		for (int i = 0; i < 100 && userName().isEmpty(); i++) {
			Thread.sleep(20);
			idle(10);
		}
	}

	private String userName() {
		return ((TextView)avg.absoluteLayout.findViewById(TTwitterView.USERNAME_ID)).getText().toString();
	}

	/** Types text, tweets it and waits for the tweet's message. */
	private String tweet(String text) throws Exception {
		((EditText)avg.absoluteLayout.findViewById(TTwitterView.EDIT_TEXT_ID)).setText(text);
		ShadowToast.reset();
		click(TTwitterView.TWEETBUTTON_ID);
		for (int i = 0; i < 200 && avg.tTwitterView.getPhase() == TTwitterView.TWEETWAIT; i++) {
			Thread.sleep(20);
			idle(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginShowsTheUser() throws Exception {
		login();
		assertEquals(" Stub User", userName());
		assertEquals("　@stub_user", ((TextView)avg.absoluteLayout.findViewById(TTwitterView.SCREENNAME_ID)).getText().toString());
		assertNotNull(((ImageView)avg.absoluteLayout.findViewById(TTwitterView.IMAGEURL_ID)).getDrawable());
		assertEquals("ログインしました！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tweetTextWithTheHashtagThenADuplicate() throws Exception {
		assertEquals("投稿するにはtwitterにログインする必要があります。", tweet("not yet"));
		login();
		String text = "text " + System.nanoTime();
		assertEquals("ツイートが完了しました ！", tweet(text));
		idle(500);
		assertFalse(avg.tTwitterView.getVisible());

		select(avg, AvgTest.TWITTER);
		assertEquals("ツイートが重複しています。", tweet(text));
		// typed text and the hashtag make exactly 140 characters
		String full = String.format("%0124d", System.nanoTime());
		assertEquals("ツイートが完了しました ！", tweet(full));
		select(avg, AvgTest.TWITTER);
		assertEquals("文字数オーバーです。", tweet(full + "1"));
	}

	@Test
	public void tweetWithAScreenshotOrWithoutOnceItIsRemoved() throws Exception {
		login();
		click(TTwitterView.SCREENSHOT_ID);
		File[] shots = new File(avg.tstorage.storagePath + TScreenShot.DIR).listFiles();
		assertEquals(1, shots.length);
		assertEquals("ツイートが完了しました ！", tweet("shot " + System.nanoTime()));
		idle(500);
		assertEquals(0, new File(avg.tstorage.storagePath + TScreenShot.DIR).listFiles().length);

		select(avg, AvgTest.TWITTER);
		click(TTwitterView.SCREENSHOT_ID);
		click(TTwitterView.SCREENSHOT_ID);
		assertEquals("スクリーンショットを削除しました", ShadowToast.getTextOfLatestToast());
		assertEquals("ツイートが完了しました ！", tweet("no shot " + System.nanoTime()));
	}

	@Test
	public void aStoredTokenThatIsRefusedShowsNoUser() {
		avg.getSharedPreferences("twitter_access_token", 0).edit()
			.putString("oauth_token", "12345-revoked").putString("oauth_token_secret", "secret").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		avg = launch();
		select(avg, AvgTest.TWITTER);
		assertTrue(avg.tTwitterView.getVisible());
		assertNotNull(avg.absoluteLayout.findViewById(TTwitterView.LOGOUTBUTTON_ID));
		assertEquals("", userName());
	}

	@Test
	public void logoutForgetsTheUserAndClosesThePanel() throws Exception {
		login();
		click(TTwitterView.LOGOUTBUTTON_ID);
		idle(500);
		assertFalse(avg.tTwitterView.twitMain.twitOauthCheck());
		assertFalse(avg.tTwitterView.getVisible());
		assertFalse(new File(avg.getFilesDir(), "icon.png").exists());
	}

	@Test
	public void backClosesThePanel() {
		click(TTwitterView.BACKBUTTON_ID);
		idle(500);
		assertFalse(avg.tTwitterView.getVisible());
		assertEquals(TTwitterView.STATUSNONE, avg.tTwitterView.getPhase());
	}
}
