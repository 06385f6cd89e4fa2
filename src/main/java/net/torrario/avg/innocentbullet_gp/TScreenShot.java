package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the game screen.
 */
class TScreenShot {
	static final String DIR = "screenshot/";

	private Context context;

	TScreenShot(Context context) {
		this.context = context;
	}

	/**
	 * Saves a PNG of the game screen and returns its path relative to storagePath.
	 */
	String get() {
		Avg avg = (Avg)context;
		Bitmap bitmap = Bitmap.createBitmap(avg.tss.surfaceWidth, avg.tss.surfaceHeight, Bitmap.Config.ARGB_8888);
		avg.gameScreen.draw(new Canvas(bitmap));
		String path = DIR + "scr_" + System.currentTimeMillis() + ".png";
		File file = new File(avg.tstorage.storagePath + path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogUtil.loge("TScreenShot", e.toString());
		}
		return path;
	}
}
