package net.torrario.avg.innocentbullet_gp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's files. Paths are relative to storagePath: downloaded game data lives in data/, save
 * data in save/.
 */
class TStorage {
	static final String GAMEDATA_DIR = "data/";
	static final String SAVE_DIR = "save/";

	private Context context;
	String storagePath;

	TStorage(Context context) {
		this.context = context;
		storagePath = context.getFilesDir().getPath() + "/";
	}

	/**
	 * The downloaded game data file of that name, else the raw resource of that name without its
	 * extension ("listcg.txt" gives R.raw.listcg). Empty when neither exists.
	 */
	List<String> loadText(String name) {
		if (new File(storagePath + GAMEDATA_DIR + name).exists()) {
			return read(GAMEDATA_DIR + name);
		}
		int id = context.getResources().getIdentifier(FilePath.getName(name), "raw", context.getPackageName());
		if (id == 0) {
			return new ArrayList<String>();
		}
		return read(context.getResources().openRawResource(id));
	}

	/**
	 * Lines of the file at path; empty when it is missing.
	 */
	List<String> read(String path) {
		try {
			return read(new FileInputStream(storagePath + path));
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	private List<String> read(InputStream in) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			LogUtil.loge("TStorage", e.toString());
		}
		return lines;
	}

	void write(String path, String text) {
		File file = new File(storagePath + path);
		file.getParentFile().mkdirs();
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			LogUtil.loge("TStorage", e.toString());
		}
	}

	/**
	 * A null path removes nothing.
	 */
	void rm(String path) {
		if (path != null) {
			new File(storagePath + path).delete();
		}
	}

	void rmgamedata() {
		rmdir(new File(storagePath + GAMEDATA_DIR));
	}

	void rmsavedir() {
		rmdir(new File(storagePath + SAVE_DIR));
	}

	private void rmdir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				rmdir(file);
			}
		}
		dir.delete();
	}
}
