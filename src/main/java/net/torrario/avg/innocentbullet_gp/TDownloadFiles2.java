package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Downloads the game data files listed in R.xml.xml_downloadfiles2 from its data server into the
 * game data folder. Files marked full="true" belong to the full set, fetched only once bought.
 */
class TDownloadFiles2 {
	private Context context;
	private String server;
	private List<String> files = new ArrayList<String>();
	private List<String> fullFiles = new ArrayList<String>();
	private volatile boolean busy;

	TDownloadFiles2(Context context) {
		this.context = context;
		XmlResourceParser parser = context.getResources().getXml(R.xml.xml_downloadfiles2);
		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("server")) {
						server = parser.nextText();
					} else if (parser.getName().equals("file")) {
						boolean full = parser.getAttributeBooleanValue(null, "full", false);
						(full ? fullFiles : files).add(parser.nextText());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	boolean isBusy() {
		return busy;
	}

	/**
	 * Fetches the listed files that the game data folder lacks, off the UI thread. message: tell
	 * the user how it ended.
	 */
	void start(final boolean message) {
		final Avg avg = (Avg)context;
		final boolean full = avg.authentication.bought;
		final List<String> missing = new ArrayList<String>();
		List<String> wanted = new ArrayList<String>(files);
		if (full) {
			wanted.addAll(fullFiles);
		}
		for (String name : wanted) {
			if (!new File(avg.tstorage.storagePath + TStorage.GAMEDATA_DIR + name).exists()) {
				missing.add(name);
			}
		}
		if (missing.isEmpty()) {
			finished(full);
			if (message) {
				showToast("最新のデータです");
			}
			return;
		}
		busy = true;
		if (message) {
			showToast("データをダウンロードしています");
		}
		new Thread() {
			public void run() {
				boolean ok = true;
				for (String name : missing) {
					ok &= avg.tHttp.download(server + name,
							new File(avg.tstorage.storagePath + TStorage.GAMEDATA_DIR + name));
				}
				final boolean result = ok;
				avg.runOnUiThread(new Runnable() {
					public void run() {
						busy = false;
						if (result) {
							finished(full);
						}
						if (message) {
							showToast(result ? "ダウンロードが完了しました" : "ダウンロードに失敗しました");
						}
					}
				});
			}
		}.start();
	}

	private void finished(boolean full) {
		Avg avg = (Avg)context;
		avg.globaldata.environment.downloadedFiles = full ? 2 : 1;
		avg.globaldata.save();
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
