/*
 * Builds and drives the game's Android options menu: adding items, choosing which are visible or
 * enabled before each display, dispatching taps to the game's subsystems, and showing the dialogs
 * those taps open. The stored context is cast to Avg throughout, and its phase value, memory-mode
 * flag and open panels decide the menu's state. Call initialize once, then onPrepareOptionsMenu
 * before each display, then onOptionsItemSelected and onOptionsMenuClosed. The visible and
 * isDialog fields carry the menu's open state across these callbacks and into the dialog
 * listeners.
 */
package net.torrario.avg.innocentbullet_gp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Wraps one Menu and keeps references to its items so that captions can be changed later without
 * looking them up again.
 */
public class TGameMenu {
	/**
	 * Must be the Avg instance, because every method casts it to Avg and any other Context type
	 * makes that cast throw ClassCastException.
	 */
	private Context context;

	/**
	 * Set true in onPrepareOptionsMenu and cleared when the menu closes or a dialog it opened is
	 * dismissed; while false, onOptionsItemSelected ignores every tap.
	 */
	private boolean visible;
	/**
	 * Marks that the chosen item opened a dialog, so onOptionsMenuClosed leaves visible true until
	 * the dialog's own listeners clear it.
	 */
	private boolean isDialog;

	/**
	 * Only menuItemTitle is read after initialize; the other references are kept but items are
	 * looked up by ID instead.
	 */
	private MenuItem menuItemSave;
	private MenuItem menuItemLoad;
	private MenuItem menuItemConfig;
	private MenuItem menuItemTitle;
	private MenuItem menuItemCheckVersion;
	private MenuItem menuItemDeleteData;
	private MenuItem menuItemHelp;
	private MenuItem menuItemInfomation;
	private MenuItem menuItemDebug;
	private MenuItem menuItemScreenShot;
	private MenuItem menuItemTwitter;
	private MenuItem menuItemCatalog;

	// メニューID
	private static final int MenuIDSave			=  0;
	/**
	 * The IDs must be distinct, because onPrepareOptionsMenu and onOptionsItemSelected find and
	 * dispatch items by ID alone.
	 */
	private static final int MenuIDLoad			=  1;
	private static final int MenuIDConfig		=  2;
	private static final int MenuIDTitle		=  3;
	private static final int MenuIDCheckVersion	=  4;
	private static final int MenuIDDeleteData	=  5;
	private static final int MenuIDHelp			=  6;
	private static final int MenuIDInfomation	=  7;
	private static final int MenuIDDebug		=  8;
	private static final int MenuIDScreenShot	=  9;
	private static final int MenuIDTwitter		= 10;
	private static final int MenuIDCatalog		= 12;

	// メニュー表示文字列
	private static final String MenuCaptionSave			= "セーブ";
	private static final String MenuCaptionLoad			= "ロード";
	private static final String MenuCaptionConfig		= "環境設定";
	private static final String MenuCaptionScreenShot	= "スクリーンショットを取る";
	private static final String MenuCaptionTwitter		= "twitterでつぶやく";
	private static final String MenuCaptionTitle		= "タイトルに戻る";
	private static final String MenuCaptionMemoryMode	= "回想メニューに戻る";
	private static final String MenuCaptionCheckVersion	= "バージョンチェック";
	private static final String MenuCaptionDeleteData	= "データ削除";
	private static final String MenuCaptionHelp			= "ヘルプ";
	private static final String MenuCaptionInfomation	= "バージョン情報 ";
	private static final String MenuCaptionDebug		= "debug";
	private static final String MenuCaptionCatalog		= "作品カタログ";

	/**
	 * Stores the context only; no items exist until initialize is called with the Menu.
	 */
	TGameMenu(Context setContext) {
		context = setContext;
	}


	/**
	 * Must run before onPrepareOptionsMenu, which uses menuItemTitle directly. All items use order 0,
	 * so they appear in the order they are added.
	 */
	public void initialize(Menu menu) {
		// Group 0 and order 0 for every item, so display order is simply the order of these add
		// calls.
		menuItemSave = menu.add(0, MenuIDSave, 0, MenuCaptionSave);
		menuItemSave.setIcon(R.drawable.ic_menu_save);

		menuItemLoad = menu.add(0, MenuIDLoad, 0, MenuCaptionLoad);
		menuItemLoad.setIcon(R.drawable.ic_menu_archive);

		menuItemConfig = menu.add(0, MenuIDConfig, 0, MenuCaptionConfig);
		menuItemConfig.setIcon(R.drawable.ic_menu_preferences);

		// The Twitter item exists only when TwitterUse is set, so every later
		// findItem(MenuIDTwitter) sits behind the same check; without it findItem would return
		// null.
		if (((Avg)context).settings.TwitterUse) {
			menuItemTwitter = menu.add(0, MenuIDTwitter, 0, MenuCaptionTwitter);
			menuItemTwitter.setIcon(R.drawable.ic_menu_twitter);
		}

		menuItemTitle = menu.add(0, MenuIDTitle, 0, MenuCaptionTitle);
		menuItemTitle.setIcon(R.drawable.ic_menu_revert);

		menuItemCheckVersion = menu.add(0, MenuIDCheckVersion, 0, MenuCaptionCheckVersion);
		menuItemCheckVersion.setIcon(R.drawable.ic_menu_search);

		menuItemDeleteData = menu.add(0, MenuIDDeleteData, 0, MenuCaptionDeleteData);
		menuItemDeleteData.setIcon(R.drawable.ic_menu_delete);

		menuItemHelp = menu.add(0, MenuIDHelp, 0, MenuCaptionHelp);
		menuItemHelp.setIcon(R.drawable.ic_menu_help);

		menuItemInfomation = menu.add(0, MenuIDInfomation, 0, MenuCaptionInfomation);
		menuItemInfomation.setIcon(R.drawable.ic_menu_info_details);

		menuItemCatalog = menu.add(0, MenuIDCatalog, 0, MenuCaptionCatalog);
		menuItemCatalog.setIcon(R.drawable.ic_menu_list);

		// The debug item is added only in debug builds of the settings and is never looked up in
		// onPrepareOptionsMenu, so its state stays as created.
		if (((Avg)context).debugFlag) {
			menuItemDebug = menu.add(0, MenuIDDebug, 0, MenuCaptionDebug);
			menuItemDebug.setIcon(android.R.drawable.ic_menu_manage);
		}
	}


	// 記憶モードのときにセーブ、ロードメニューを無効化する
	public void onPrepareOptionsMenu(Menu menu) {

		// Each call first restores the items to visible, because the hide branches below persist
		// on the Menu and would otherwise leave items hidden forever.
		menu.findItem(MenuIDSave).setVisible(true);
		menu.findItem(MenuIDLoad).setVisible(true);
		menu.findItem(MenuIDConfig).setVisible(true);
		menu.findItem(MenuIDTitle).setVisible(true);
		if (((Avg)context).settings.TwitterUse)	{
			menu.findItem(MenuIDTwitter).setVisible(true);
		}
		int phase = ((Avg)context).getPhase();
		// Save is enabled only in the listed phase values. For example, phase 55 falls inside
		// 50..64 and enables Save, while phase 49 matches none and disables it.
		if (phase == 46 || phase == 30 || phase == 31 || (phase >= 50 && phase <= 64)) {
			menu.findItem(MenuIDSave).setEnabled(true);
		} else {
			menu.findItem(MenuIDSave).setEnabled(false);
		}
		// Check Version and Delete Data are shown only in phase 6, and are disabled while
		// tDownloadFiles2 reports busy so a second download or a deletion cannot start during a
		// transfer.
		if (phase == 6) {
			menu.findItem(MenuIDCheckVersion).setVisible(true);
			menu.findItem(MenuIDCheckVersion).setEnabled(!((Avg)context).tDownloadFiles2.isBusy());
			menu.findItem(MenuIDDeleteData).setVisible(true);
			menu.findItem(MenuIDDeleteData).setEnabled(!((Avg)context).tDownloadFiles2.isBusy());
		} else {
			menu.findItem(MenuIDCheckVersion).setVisible(false);
			menu.findItem(MenuIDDeleteData).setVisible(false);
		}

		// Runs after the phase check: memory mode disables Save as well, otherwise Save keeps the
		// phase check's state. In memory mode the Title item is relabelled to return to the memory menu.
		if(!((Avg)context).isMemorymodeFlag()) {
			menu.findItem(MenuIDLoad).setEnabled(true);
			menuItemTitle.setTitle(MenuCaptionTitle);
		} else {
			menu.findItem(MenuIDSave).setEnabled(false);
			menu.findItem(MenuIDLoad).setEnabled(false);
			menuItemTitle.setTitle(MenuCaptionMemoryMode);
		}

		// Hides the main items when the game disables the menu or when the log, config, save/load
		// or HTTP work is active. The null checks are needed because tconfig, tSaveLoad and tHttp
		// may not exist yet, while tlog is used directly.
		if (!((Avg)context).isGameMenuEnabled() ||
			((Avg)context).tlog.getVisible() ||
			((((Avg)context).tconfig != null)&&(((Avg)context).tconfig.getVisible())) ||
			((((Avg)context).tSaveLoad != null)&&(((Avg)context).tSaveLoad.getVisible())) ||
			((((Avg)context).tHttp != null)&&(((Avg)context).tHttp.isBusy()))) {
			menu.findItem(MenuIDSave).setVisible(false);
			menu.findItem(MenuIDLoad).setVisible(false);
			menu.findItem(MenuIDConfig).setVisible(false);
			menu.findItem(MenuIDTitle).setVisible(false);
			if (((Avg)context).settings.TwitterUse)	{
				menu.findItem(MenuIDTwitter).setVisible(false);
			}
		}

		// The same hiding applies while the Twitter view is on screen; tTwitterView is only
		// touched when TwitterUse is set.
		if (((Avg)context).settings.TwitterUse) {
			if (((Avg)context).tTwitterView.getVisible()) {
				menu.findItem(MenuIDSave).setVisible(false);
				menu.findItem(MenuIDLoad).setVisible(false);
				menu.findItem(MenuIDConfig).setVisible(false);
				menu.findItem(MenuIDTitle).setVisible(false);
				if (((Avg)context).settings.TwitterUse)	{
					menu.findItem(MenuIDTwitter).setVisible(false);
				}
			}
		}
		// Marks the menu as open and clears any leftover dialog mark from an earlier display.
		visible = true;
		isDialog = false;
	}

	/**
	 * Returns true when the tap was handled. Help, Information and Catalog break out of the switch
	 * and so reach the final return false, as do unknown IDs.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Blocks taps that arrive after the menu was marked closed, for example after Invisible
		// was called.
		if(visible == false) {
			return false;
		}
		switch (item.getItemId()) {
		case MenuIDSave:
			((Avg)context).tSaveLoad.showSave(((Avg)context).getPhase());
			return true;
		case MenuIDLoad:
			((Avg)context).tSaveLoad.showLoad(((Avg)context).getPhase());
			return true;
		case MenuIDConfig:
			((Avg)context).tconfig.show();
			return true;
		case MenuIDScreenShot:
			((Avg)context).tScreenShot.get();
			return true;
		case MenuIDTwitter:
			((Avg)context).tTwitterView.showTwitterView();
			return true;
		case MenuIDTitle:
			// Set before the dialog opens so the menu-closed callback keeps visible true while the
			// dialog is up.
			isDialog = true;
			showReturnTitleDialog();
			return true;
		case MenuIDCheckVersion:
			// Checked again here because the busy state can change between preparing the menu and
			// tapping the item.
			if (!((Avg)context).tDownloadFiles2.isBusy()) {
				((Avg)context).tDownloadFiles2.start(true);
			}
			return true;
		case MenuIDDeleteData:
			// A three-way choice: the positive button deletes scenario data, the neutral button
			// deletes save data, and the negative button cancels. Each branch confirms once more
			// before deleting, and after deletion the app finishes whether the user presses the
			// button or cancels.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setMessage("削除するデータを選んでください");
			alertDialogBuilder.setPositiveButton("シナリオデータ",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("シナリオデータを削除します\n(セーブデータは削除されません)\nよろしいですか？");
					alertDialogBuilder.setPositiveButton("実行",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Avg)context).tstorage.rmgamedata();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							alertDialogBuilder.setMessage("削除しました\n\nアプリを終了します");
							alertDialogBuilder.setPositiveButton("終了",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((Avg)context).avgFinish();
								}});
							alertDialogBuilder.setOnCancelListener(new OnCancelListener(){
								public void onCancel(DialogInterface dialog) {
									((Avg)context).avgFinish();
								}});
							alertDialogBuilder.setCancelable(true);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}});
					alertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Avg)context).setPhase(6);
						}});
					alertDialogBuilder.setOnCancelListener(new OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							((Avg)context).setPhase(6);
						}});
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}});
			alertDialogBuilder.setNeutralButton("セーブデータ",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("全てのセーブデータを削除します\nよろしいですか？");
					alertDialogBuilder.setPositiveButton("実行",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Avg)context).tstorage.rmsavedir();
							((Avg)context).notSaveFinish = true;
							// notSaveFinish is set right after rmsavedir, before the finishing
							// dialog is shown.
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
							alertDialogBuilder.setMessage("削除しました\n\nアプリを終了します");
							alertDialogBuilder.setPositiveButton("終了",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((Avg)context).avgFinish();
								}});
							alertDialogBuilder.setOnCancelListener(new OnCancelListener(){
								public void onCancel(DialogInterface dialog) {
									((Avg)context).avgFinish();
								}});
							alertDialogBuilder.setCancelable(true);
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}});
					alertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((Avg)context).setPhase(6);
						}});
					alertDialogBuilder.setOnCancelListener(new OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							((Avg)context).setPhase(6);
						}});
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}});
			alertDialogBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((Avg)context).setPhase(6);
				}});
			alertDialogBuilder.setOnCancelListener(new OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					((Avg)context).setPhase(6);
				}});
			alertDialogBuilder.setCancelable(true);
			// After the dialog is shown the phase is set to -1, and every cancel path in the chain
			// sets it back to 6, which is the phase in which this item is offered.
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			((Avg)context).setPhase(-1);
			return true;
		case MenuIDHelp:
			// The help page opens in an external activity, with NEW_TASK set because the start
			// goes through the stored context.
			Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(((Avg)context).settings.helpURL));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			break;
		case MenuIDInfomation:
			// isDialog keeps the menu marked visible until the information dialog's close or
			// cancel listener clears it.
			isDialog = true;
			showInfomationDialog();
			break;
		case MenuIDCatalog:
			isDialog = true;
			showCatalogDialog();
			break;
		case MenuIDDebug:
			((Avg)context).tDebug.show();
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Runs when the menu closes. If no dialog was opened, the menu is marked hidden at once; the
	 * dialog mark is always reset so it cannot leak into the next display.
	 */
	public void onOptionsMenuClosed(Menu menu) {
		if(isDialog == false) {
			visible = false;
		}
		isDialog = false;
	}

	/**
	 * Lets the game know whether the menu, or a dialog it opened, is still up.
	 */
	public boolean getVisibility() {
		return visible;
	}

	/**
	 * Lets outside code force the closed state, so later taps are ignored until the next
	 * onPrepareOptionsMenu.
	 */
	public void Invisible() {
		visible = false;
	}

	// タイトルに戻るダイアログ表示
	private void showReturnTitleDialog() {
		// The message and the phase chosen on "yes" both follow the memory-mode flag, matching the
		// caption that onPrepareOptionsMenu gave the Title item.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (!((Avg)context).isMemorymodeFlag()) {
			dialog.setMessage("タイトルに戻りますか");
		} else {
			dialog.setMessage("回想メニューに戻りますか");
		}
		dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is read again at click time, not captured when the dialog was built.
				// The script is cleaned after the phase change, and a fade of 1000 is then started
				// on tCanvasDelta.
				if (!((Avg)context).isMemorymodeFlag()) {
					((Avg)context).setPhase(1);
				} else {
					((Avg)context).setPhase(5);
				}
				((Avg)context).cleanScript();
				((Avg)context).tCanvasDelta.setWipe("fade", 1000);
				// Every exit from this dialog (yes, no, cancel) clears visible, which ends the
				// state that isDialog preserved.
				visible = false;
			}
		});
		dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				visible = false;
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				visible = false;
			}
		});
		dialog.setCancelable(true);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	// ヘルプダイアログ表示
	private void showHelpDialog() {
		// The lines are joined with no separator, so any line breaks must come from HTML tags
		// inside the text.
		List<String> lines = ((Avg)context).tstorage.loadText("help");
		String message = "";
		for (int i = 0; i < lines.size(); i++) {
			message += lines.get(i);
		}
		// Image tags are resolved by treating each src value as a drawable resource name in this
		// package.
		CharSequence text = Html.fromHtml(message, new ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = context.getResources()
						.getIdentifier(source, "drawable",
									   context.getPackageName());
				Drawable d = context.getResources().getDrawable(id);
				// Html needs bounds set before it can draw; a 48x48 drawable, for example, gets
				// bounds (0, 0, 48, 48) at its intrinsic size.
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				d.setBounds(0, 0, w, h);
				return d;
			}
		}, null);

		// The TextView sits in a ScrollView so long help text can scroll, and Linkify makes web
		// URLs in it tappable.
		TextView tv = new TextView(context);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		tv.setText(text);

		ScrollView sv = new ScrollView(context);
		sv.addView(tv);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.icon);
		dialog.setView(sv);
		dialog.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				visible = false;
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				visible = false;
			}
		});
		dialog.setCancelable(true);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	// バージョン情報ダイアログ表示
	private void showInfomationDialog() {
		// The dialog title is the app name from resources.
		String title = context.getString(R.string.app_name);
		TextView tv = new TextView(context);
		tv.setAutoLinkMask(Linkify.WEB_URLS);
		String info;
		// The version line comes from the package manager; if the package lookup throws
		// NameNotFoundException, only the information message is shown, with no version line.
		try{
			info = "　Ver："
				 + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n"
				 + context.getString(((Avg)context).getInfomationMessage());
		}catch(PackageManager.NameNotFoundException e) {
			info = context.getString(((Avg)context).getInfomationMessage());
		}
		tv.setText(info);
		ScrollView sv = new ScrollView(context);
		sv.addView(tv);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(title);
		dialog.setView(sv);
		dialog.setPositiveButton(R.string.infomation_dialog_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				visible = false;
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				visible = false;
			}
		});
		dialog.setCancelable(true);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	// 作品カタログ表示
	public void showCatalogDialog() {
		// Public, unlike the other dialogs, so it can also be opened from outside the menu.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(R.string.catalog_dialog_title);
		dialog.setMessage(R.string.catalog_dialog_message);
		dialog.setPositiveButton(R.string.catalog_dialog_list, new DialogInterface.OnClickListener() {
			// カタログのURLをブラウザで開く
			public void onClick(DialogInterface dialog, int which) {
				// ActivityNotFoundException, thrown when no app can open the URL, is caught and
				// ignored, so the tap simply does nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(context.getString(R.string.catalog_dialog_url)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Avg)context).startActivity(intent);
				} catch (ActivityNotFoundException e) {}
				// Runs whether or not the browser opened, so the menu state is always released.
				visible = false;
			}
		});
		dialog.setNegativeButton(R.string.catalog_dialog_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				visible = false;
			}
		});
		dialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				visible = false;
			}
		});
		dialog.setCancelable(true);
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
}
