package net.torrario.avg.innocentbullet_gp;

import java.util.List;

/**
 * Data kept across plays, in the save folder.
 */
class GlobalData {
	static final String PATH = TStorage.SAVE_DIR + "global.txt";

	private TStorage tstorage;
	Environment environment = new Environment();

	GlobalData(TStorage tstorage) {
		this.tstorage = tstorage;
		List<String> lines = tstorage.read(PATH);
		if (lines.size() > 0) {
			environment.downloadedFiles = Integer.parseInt(lines.get(0));
		}
	}

	void save() {
		tstorage.write(PATH, String.valueOf(environment.downloadedFiles));
	}

	static class Environment {
		/** 0: no data downloaded, 1: the trial set, 2: the full set. */
		int downloadedFiles;

		int getDownloadedFiles() {
			return downloadedFiles;
		}
	}
}
