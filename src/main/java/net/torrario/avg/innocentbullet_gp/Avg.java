package net.torrario.avg.innocentbullet_gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

/**
 * The game's activity. It creates every part, lays the game screen out fitted to the display, and
 * runs the tick loop that moves the phase: 1 shows the title, then 6 waits at the title.
 */
public class Avg extends Activity {
	private static final int TICK_MS = 33;

	TStorage tstorage;
	Settings settings;
	boolean debugFlag = BuildConfig.DEBUG;
	GlobalData globaldata;
	Authentication authentication;
	ScriptStatus scriptStatus;
	TScreenStatus tss;
	AbsoluteLayout absoluteLayout;
	FrameLayout gameScreen;
	TTitleMenu ttitlemenu;
	TCanvasDelta tCanvasDelta;
	TLog tlog;
	TConfig tconfig;
	TSaveLoad tSaveLoad;
	THttp tHttp;
	TDownloadFiles2 tDownloadFiles2;
	TScreenShot tScreenShot;
	TDebug tDebug;
	TTwitterView tTwitterView;
	TAuthentication tAuthentication;
	TGameMenu tGameMenu;
	boolean notSaveFinish;
	boolean memorymodeFlag;
	private int phase;

	private Handler handler = new Handler();
	private Runnable ticker = new Runnable() {
		public void run() {
			tick();
			handler.postDelayed(this, TICK_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tstorage = new TStorage(this);
		settings = new Settings(this);
		globaldata = new GlobalData(tstorage);
		authentication = new Authentication(tstorage);
		scriptStatus = new ScriptStatus();

		// The content lies below the action bar, which holds the options menu
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		TypedValue actionBarSize = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true)) {
			height -= TypedValue.complexToDimensionPixelSize(actionBarSize.data, metrics);
		}
		tss = new TScreenStatus(metrics.widthPixels, height);
		absoluteLayout = new AbsoluteLayout(this);
		gameScreen = new FrameLayout(this);
		absoluteLayout.addView(gameScreen,
				new AbsoluteLayout.LayoutParams(tss.surfaceWidth, tss.surfaceHeight, tss.left, tss.top));
		tAuthentication = new TAuthentication(this);
		ttitlemenu = new TTitleMenu(this, gameScreen, tss);
		tCanvasDelta = new TCanvasDelta(this);
		gameScreen.addView(tCanvasDelta);
		setContentView(absoluteLayout);

		tlog = new TLog();
		tconfig = new TConfig(this);
		tSaveLoad = new TSaveLoad(this);
		tHttp = new THttp();
		tDownloadFiles2 = new TDownloadFiles2(this);
		tScreenShot = new TScreenShot(this);
		tDebug = new TDebug(this);
		tTwitterView = new TTwitterView(this, absoluteLayout, tss);
		tGameMenu = new TGameMenu(this);

		phase = 1;
		if (!authentication.bought) {
			tAuthentication.authentication();
		}
		handler.post(ticker);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(ticker);
		super.onDestroy();
	}

	private void tick() {
		tAuthentication.tick();
		tTwitterView.tick();
		if (phase == 1) {
			ttitlemenu.show();
			setPhase(6);
		}
	}

	public int getPhase() {
		return phase;
	}

	/**
	 * The menu's items follow the phase, so a new phase prepares the menu again.
	 */
	public void setPhase(int phase) {
		this.phase = phase;
		invalidateOptionsMenu();
	}

	public boolean isMemorymodeFlag() {
		return memorymodeFlag;
	}

	/**
	 * The game items of the menu are offered only while the game runs a phase.
	 */
	public boolean isGameMenuEnabled() {
		return phase > 0;
	}

	public void cleanScript() {
		scriptStatus = new ScriptStatus();
	}

	public int getInfomationMessage() {
		return R.string.infomation_dialog_message;
	}

	/**
	 * Ends the app, keeping the global data unless notSaveFinish is set.
	 */
	public void avgFinish() {
		if (!notSaveFinish) {
			globaldata.save();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && "billing".equals(data.getStringExtra("Activity"))) {
			tAuthentication.activityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		tGameMenu.initialize(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		tGameMenu.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return tGameMenu.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		tGameMenu.onOptionsMenuClosed(menu);
	}
}
