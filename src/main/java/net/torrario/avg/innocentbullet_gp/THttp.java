package net.torrario.avg.innocentbullet_gp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transfers; busy while one runs.
 */
class THttp {
	private volatile boolean busy;

	boolean isBusy() {
		return busy;
	}

	/**
	 * Fetches url into file, which is written only when the whole body arrived. Blocks, so it runs
	 * off the UI thread.
	 */
	boolean download(String url, File file) {
		busy = true;
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.loge("THttp", url + ": " + connection.getResponseCode());
				return false;
			}
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			LogUtil.loge("THttp", url + ": " + e);
			return false;
		} finally {
			busy = false;
		}
	}
}
