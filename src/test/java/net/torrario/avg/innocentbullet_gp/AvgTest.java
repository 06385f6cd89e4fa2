package net.torrario.avg.innocentbullet_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AvgTest {
	static final int SAVE = 0, LOAD = 1, CONFIG = 2, TITLE = 3, CHECKVERSION = 4, DELETEDATA = 5,
		HELP = 6, INFOMATION = 7, DEBUG = 8, TWITTER = 10, CATALOG = 12;

	/** Starts Avg as the launcher does and lets the tick loop show the title. */
	static Avg launch() {
		Avg avg = Robolectric.buildActivity(Avg.class).setup().get();
		idle(100);
		return avg;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the options panel, which prepares the menu, picks an item and closes the panel. */
	static boolean select(Avg avg, int id) {
		boolean result = avg.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		avg.closeOptionsMenu();
		idle(50);
		return result;
	}

	/** The options menu as the framework builds and prepares it. */
	static Menu prepared(Avg avg) {
		RoboMenu menu = new RoboMenu(avg);
		avg.onCreateOptionsMenu(menu);
		avg.onPrepareOptionsMenu(menu);
		return menu;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		idle(50);
	}

	static void waitDownload(Avg avg) throws InterruptedException {
		for (int i = 0; i < 100 && avg.tDownloadFiles2.isBusy(); i++) {
			Thread.sleep(50);
			idle(10);
		}
		idle(10);
		assertFalse(avg.tDownloadFiles2.isBusy());
	}

	static boolean shown(Menu menu, int id) {
		return menu.findItem(id).isVisible();
	}

	@Test
	public void startShowsTheFittedTitleAndItsMenu() {
		Avg avg = launch();
		assertEquals(6, avg.getPhase());
		assertEquals(View.VISIBLE, avg.ttitlemenu.titleView.getVisibility());
		assertEquals(View.VISIBLE, avg.ttitlemenu.siteButton.getVisibility());
		// 320x470 display, 48 of it the action bar: the 16:9 screen is 320x180, centred
		assertEquals(320, avg.tss.surfaceWidth);
		assertEquals(180, avg.tss.surfaceHeight);
		assertEquals(121, avg.tss.top);
		Menu menu = prepared(avg);
		for (int id : new int[] {SAVE, LOAD, CONFIG, TITLE, TWITTER, CHECKVERSION, DELETEDATA, HELP, CATALOG}) {
			assertTrue(shown(menu, id));
		}
		// nothing to save on the title
		assertFalse(menu.findItem(SAVE).isEnabled());
		assertNull(menu.findItem(DEBUG));
	}

	@Test
	public void menuFollowsPhaseMemoryModeAndOpenScreens() {
		Avg avg = launch();
		avg.setPhase(46);
		Menu menu = prepared(avg);
		assertTrue(menu.findItem(SAVE).isEnabled());
		assertFalse(shown(menu, CHECKVERSION));
		assertFalse(shown(menu, DELETEDATA));

		avg.memorymodeFlag = true;
		menu = prepared(avg);
		assertFalse(menu.findItem(SAVE).isEnabled());
		assertFalse(menu.findItem(LOAD).isEnabled());
		assertEquals("回想メニューに戻る", menu.findItem(TITLE).getTitle());

		avg.memorymodeFlag = false;
		avg.tconfig.show();
		menu = prepared(avg);
		for (int id : new int[] {SAVE, LOAD, CONFIG, TITLE, TWITTER}) {
			assertFalse(shown(menu, id));
		}
		assertTrue(shown(menu, HELP));
		dialog().dismiss();
		avg.tTwitterView.showTwitterView();
		assertFalse(shown(prepared(avg), SAVE));
	}

	@Test
	public void saveAndLoadTheGameInASlot() {
		Avg avg = launch();
		avg.setPhase(46);
		avg.scriptStatus.setName("scenario/op_01.txt");
		avg.scriptStatus.setCounter(12);
		idle(50);
		assertTrue(select(avg, SAVE));
		assertTrue(avg.tSaveLoad.getVisible());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("セーブしました", ShadowToast.getTextOfLatestToast());

		avg = launch();
		select(avg, LOAD);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("データがありません", ShadowToast.getTextOfLatestToast());
		select(avg, LOAD);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(46, avg.getPhase());
		assertEquals("op_01,null,12", avg.scriptStatus.getSaveString());
		assertEquals(View.GONE, avg.ttitlemenu.titleView.getVisibility());
	}

	@Test
	public void configOpensTheSettingsScreen() {
		Avg avg = launch();
		select(avg, CONFIG);
		assertTrue(avg.tconfig.getVisible());
		CharSequence[] items = shadowOf(dialog()).getItems();
		assertTrue(items[0].toString().startsWith(avg.getString(R.string.config_caption_data_download)));
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(avg.getString(R.string.purchase_dialog_close),
			dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void returnToTitleFadesAndShowsTheTitle() {
		Avg avg = launch();
		avg.setPhase(46);
		avg.ttitlemenu.hide();
		avg.scriptStatus.setCounter(5);
		select(avg, TITLE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("fade", avg.tCanvasDelta.wipeType);
		assertEquals(0, avg.scriptStatus.getCounter());
		assertEquals(6, avg.getPhase());
		assertEquals(View.VISIBLE, avg.ttitlemenu.titleView.getVisibility());

		avg.memorymodeFlag = true;
		select(avg, TITLE);
		assertEquals("回想メニューに戻りますか", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, avg.getPhase());
	}

	@Test
	public void versionCheckDownloadsTheDataFiles() throws Exception {
		StubServer.start();
		Avg avg = launch();
		select(avg, CHECKVERSION);
		waitDownload(avg);
		assertEquals("ダウンロードが完了しました", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(avg.tstorage.storagePath + "data/scenario01.txt").exists());
		assertFalse(new File(avg.tstorage.storagePath + "data/scenario02.txt").exists());
		assertEquals(1, new GlobalData(avg.tstorage).environment.getDownloadedFiles());

		select(avg, CHECKVERSION);
		assertEquals("最新のデータです", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteDataRemovesItAndEndsTheApp() {
		Avg avg = launch();
		avg.tstorage.write("data/listcg.txt", "thum_09,cg_09a");
		avg.tstorage.write(TSaveLoad.slotPath(0), "46\nop_01,null,3");
		select(avg, DELETEDATA);
		assertEquals(-1, avg.getPhase());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(6, avg.getPhase());

		select(avg, DELETEDATA);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(avg.tstorage.storagePath + "data").exists());
		assertTrue(new File(avg.tstorage.storagePath + TSaveLoad.slotPath(0)).exists());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(avg.isFinishing());
		assertTrue(new File(avg.tstorage.storagePath + GlobalData.PATH).exists());

		avg = launch();
		select(avg, DELETEDATA);
		click(DialogInterface.BUTTON_NEUTRAL);
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(avg.tstorage.storagePath + "save").exists());
		dialog().cancel();
		idle(50);
		assertTrue(avg.isFinishing());
		assertFalse(new File(avg.tstorage.storagePath + GlobalData.PATH).exists());
	}

	@Test
	public void helpOpensTheHelpUrl() {
		Avg avg = launch();
		select(avg, HELP);
		Intent intent = shadowOf(avg).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(avg.settings.helpURL, intent.getDataString());
	}

	@Test
	public void infomationShowsTheVersion() {
		Avg avg = launch();
		select(avg, INFOMATION);
		TextView text = (TextView)((ScrollView)shadowOf(dialog()).getView()).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("　Ver：1.0\n"));
		assertTrue(text.getText().toString().endsWith(avg.getString(R.string.infomation_dialog_message)));
	}

	@Test
	public void catalogOpensTheCatalogUrl() {
		Avg avg = launch();
		select(avg, CATALOG);
		assertEquals(avg.getString(R.string.catalog_dialog_message), shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(avg).getNextStartedActivity();
		assertEquals(avg.getString(R.string.catalog_dialog_url), intent.getDataString());
	}

	@Test
	public void debugShowsTheStateWhereDebugFlagIsSet() {
		Avg avg = launch();
		avg.debugFlag = true;
		avg.invalidateOptionsMenu();
		idle(50);
		select(avg, DEBUG);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("phase: 6\n"));
	}
}
