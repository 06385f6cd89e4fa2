package net.torrario.avg.innocentbullet_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The settings screen: the data download and the store.
 */
class TConfig {
	private Context context;
	private AlertDialog dialog;

	TConfig(Context context) {
		this.context = context;
	}

	void show() {
		final Avg avg = (Avg)context;
		final boolean busy = avg.tDownloadFiles2.isBusy();
		String[] items = {
			context.getString(R.string.config_caption_data_download) + "\n"
				+ context.getString(busy ? R.string.config_help_data_download_disabled : R.string.config_help_data_download),
			context.getString(R.string.config_caption_store) + "\n" + context.getString(R.string.config_help_store)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("環境設定");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (!busy) {
						avg.tDownloadFiles2.start(true);
					}
				} else {
					avg.tAuthentication.showPurchaseDialog();
				}
			}
		});
		builder.setNegativeButton("閉じる", null);
		dialog = builder.show();
	}

	boolean getVisible() {
		return dialog != null && dialog.isShowing();
	}
}
