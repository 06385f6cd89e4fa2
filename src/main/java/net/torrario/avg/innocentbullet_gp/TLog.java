package net.torrario.avg.innocentbullet_gp;

/**
 * The script log screen; it is not part of these files, so it never shows.
 */
class TLog {
	private boolean visible;

	boolean getVisible() {
		return visible;
	}
}
