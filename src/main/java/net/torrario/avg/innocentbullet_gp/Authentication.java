package net.torrario.avg.innocentbullet_gp;

import java.util.List;

/**
 * Whether the licence was bought; set only by the billing path.
 */
class Authentication {
	static final String PATH = "authentication.txt";

	private TStorage tstorage;
	boolean bought;

	Authentication(TStorage tstorage) {
		this.tstorage = tstorage;
		List<String> lines = tstorage.read(PATH);
		bought = lines.size() > 0 && Boolean.parseBoolean(lines.get(0));
	}

	void save() {
		tstorage.write(PATH, String.valueOf(bought));
	}
}
