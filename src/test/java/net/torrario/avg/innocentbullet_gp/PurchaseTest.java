package net.torrario.avg.innocentbullet_gp;

import static net.torrario.avg.innocentbullet_gp.AvgTest.click;
import static net.torrario.avg.innocentbullet_gp.AvgTest.dialog;
import static net.torrario.avg.innocentbullet_gp.AvgTest.idle;
import static net.torrario.avg.innocentbullet_gp.AvgTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.io.File;

import net.torrario.avg.billing_util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@After
	public void notOwned() {
		IabHelper.setOwnedForTest(AppBillingActivity.LICENSE_KEY, false);
	}

	/** Runs the AppBillingActivity that avg started, as the system does. */
	static AppBillingActivity billing(Avg avg, String auth) {
		Intent intent = shadowOf(avg).peekNextStartedActivityForResult().intent;
		assertEquals(auth, intent.getStringExtra("Auth"));
		AppBillingActivity billing = Robolectric.buildActivity(AppBillingActivity.class, intent).setup().get();
		idle(50);
		return billing;
	}

	/** Hands the finished AppBillingActivity's result back to avg. */
	static void result(Avg avg, AppBillingActivity billing) {
		assertTrue(billing.isFinishing());
		IntentForResult started = shadowOf(avg).getNextStartedActivityForResult();
		shadowOf(avg).receiveResult(started.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		idle(50);
	}

	static void upgrade(Avg avg) {
		avg.ttitlemenu.siteButton.performClick();
		click(DialogInterface.BUTTON_NEUTRAL);
	}

	@Test
	public void unpaidUpgradeUnlocksNothing() {
		Avg avg = launch();
		result(avg, billing(avg, "check"));
		upgrade(avg);
		AppBillingActivity billing = billing(avg, "update");
		IntentForResult store = shadowOf(billing).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, store.intent.getAction());
		shadowOf(billing).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		result(avg, billing);
		assertFalse(avg.authentication.bought);
		assertFalse(avg.tAuthentication.tick());
		assertEquals(View.VISIBLE, avg.ttitlemenu.siteButton.getVisibility());
	}

	@Test
	public void ownedLicenceUnlocksOnUpgradeAndDownloadsTheFullSet() throws Exception {
		StubServer.start();
		Avg avg = launch();
		result(avg, billing(avg, "check"));
		IabHelper.setOwnedForTest(AppBillingActivity.LICENSE_KEY, true);
		upgrade(avg);
		result(avg, billing(avg, "update"));
		assertEquals("ロック解除しました(アップデート）", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(avg.authentication.bought);
		assertTrue(new Authentication(avg.tstorage).bought);
		assertEquals(View.GONE, avg.ttitlemenu.siteButton.getVisibility());
		AvgTest.waitDownload(avg);
		assertTrue(new File(avg.tstorage.storagePath + "data/scenario02.txt").exists());
		assertEquals(2, avg.globaldata.environment.getDownloadedFiles());
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
			sent |= item.msg.contains("&cd=Auth_update_innocentbullet_gp") && item.msg.contains("&t=appview");
		}
		assertTrue(sent);
	}

	@Test
	public void ownedLicenceUnlocksAtTheStartCheckOnce() {
		IabHelper.setOwnedForTest(AppBillingActivity.LICENSE_KEY, true);
		Avg avg = launch();
		result(avg, billing(avg, "check"));
		assertEquals("ロック解除しました(チェック処理)", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(avg.authentication.bought);

		avg = launch();
		assertNull(shadowOf(avg).peekNextStartedActivityForResult());
		assertEquals(View.GONE, avg.ttitlemenu.siteButton.getVisibility());
	}
}
