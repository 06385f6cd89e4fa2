/*
 * Runs the in-app purchase flow by starting the package's AppBillingActivity for an upgrade or a
 * purchase check, with the Context required to be the Avg activity. Results come back through
 * activityResult, which picks AuthFinished or AuthChecked from the returned phase; on success a
 * dialog's OK button records and saves the purchase, and tick reports whether a request is still
 * open.
 */
package net.torrario.avg.innocentbullet_gp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class TAuthentication {
	Context context;
	Intent intent;

	private static final int PhaseNone = 0;
	private static final int PhaseWait = 1;
	private static final int PhaseCloseWait = 2;
	private static final int PhaseCancel = 3;
	/**
	 * Set to PhaseWait when a dialog or billing request opens, and back to PhaseNone when it is
	 * closed, cancelled or answered.
	 */
	private int phase;

	/**
	 * Codes the billing activity returns in the key.phase extra to say which request the result
	 * belongs to.
	 */
	public static final int UPDATE = 0x1;
	public static final int BUYCHECK = 0x2;
	public static final int CANCEL = 0x3;

	TAuthentication( Context context )
	{
		this.context = context;
	}

	// アップデートを行う．
	public void upDate()
	{
		phase = PhaseWait;
		intent = new Intent();	
		// The target class name is the package name plus a suffix, so package a.b starts
		// a.b.AppBillingActivity; request code 0 is the one activityResult handles.
		String classnameAct =
			this.context.getPackageName() +
			".AppBillingActivity";
		intent.setClassName(context.getPackageName(), classnameAct);
		intent.putExtra("Auth","update");
		((Avg)context).startActivityForResult(intent, 0);
	}
	
	// 購入情報チェックを行う．
	public void authentication()
	{
		phase = PhaseWait;
		intent = new Intent();	
		String classnameAct =
			this.context.getPackageName() +
			".AppBillingActivity";
		intent.setClassName(context.getPackageName(), classnameAct);
		intent.putExtra("Auth","check");
		((Avg)context).startActivityForResult(intent, 0);
	}

	// アップデート後の処理を行う．
	public void AuthFinished( boolean result )
	{
		if(result){
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle(R.string.app_name);
			dlg.setMessage("ロック解除しました(アップデート）");

			// Only pressing OK marks the purchase as bought, saves it, hides the site button and
			// ends the wait.
			dlg.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which) {
					((Avg)context).authentication.bought = true;
					((Avg)context).authentication.save();
					((Avg)context).ttitlemenu.siteButtonhide();
					phase = PhaseNone;
					// Also starts the second download unless the environment reports 2 downloaded
					// files.
					if(((Avg)context).globaldata.environment.getDownloadedFiles() != 2){
						((Avg)context).tDownloadFiles2.start( true );
					}
					dialog.dismiss();
				}
			});
		    dlg.show();
		    TAnalytics.tracking("Auth_update_innocentbullet_gp", context);

		}
	}
	
	// 購入状態チェック処理を行う．
	public void AuthChecked( boolean result )
	{
		if(result){
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle(R.string.app_name);
			dlg.setMessage("ロック解除しました(チェック処理)");

			dlg.setPositiveButton("OK",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which) {
					((Avg)context).authentication.bought = true;
					((Avg)context).authentication.save();
					((Avg)context).ttitlemenu.siteButtonhide();
					phase = PhaseNone;
					dialog.dismiss();
				}
			});
			dlg.show();
		    TAnalytics.tracking("Auth_check_innocentbullet_gp", context);
		} else {
			// A failed check ends the wait without showing any dialog.
			phase = PhaseNone;
		}
	}

	// アップデートの確認表示を行う．
	public void showPurchaseDialog() {
		// Opening the upgrade choice starts the wait; the close button or a cancel ends it, while
		// choosing to upgrade keeps it waiting for the billing result.
		phase = PhaseWait;
		AlertDialog.Builder dialog = new AlertDialog.Builder( context );	
		dialog.setIcon( R.drawable.icon );
		dialog.setTitle( ((Avg)context).getString( R.string.app_name ) );
		dialog.setMessage("シナリオロック解除キーを購入すると、本編をすべてプレイできる製品版へアップグレードされます。");
		dialog.setNeutralButton( "アップグレードする" , new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog , int which) {
				try {
					upDate();
				} 
				catch(ActivityNotFoundException e){}
			}
		});
		dialog.setNegativeButton( R.string.purchase_dialog_close , new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog , int which) {
				phase = PhaseNone;
			}
		});
		dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				phase = PhaseNone;
			}
		});
		dialog.setCancelable( true );
		dialog.create().show();
	}

	/**
	 * True only in PhaseWait; every other phase, PhaseNone included, gives false, and each call
	 * logs the phase.
	 */
	public boolean tick() {
		boolean result = false;
		switch(phase) {
		case PhaseWait:
			LogUtil.logv("phase", "PhaseWait");
			result = true;
			break;
		case PhaseCancel:
		default:
			LogUtil.logv("phase",String.valueOf(phase));
			result = false;
			break;
		}
		return result;
	}

	public void activityResult( int requestCode, int resultCode, Intent data )
	{
		data.getExtras();
		LogUtil.logv("Tauthentication","activityResult");
		switch (requestCode) {
			case 0:
				boolean license_key = data.getBooleanExtra("key.BooleanData",false);
				// Missing extras default to false and BUYCHECK, so a result intent without them is
				// handled as a failed check that just clears the phase.
				int authPhase = data.getIntExtra("key.phase",BUYCHECK);

				switch(authPhase){
				case UPDATE:
					AuthFinished(license_key);
					break;
				case BUYCHECK:
					AuthChecked(license_key);
					break;
				// CANCEL only clears the phase; any other authPhase value leaves it unchanged.
				case CANCEL:
					phase = PhaseNone;
					break;
				}
				break;
				default:
					break;
			}
	}
}
