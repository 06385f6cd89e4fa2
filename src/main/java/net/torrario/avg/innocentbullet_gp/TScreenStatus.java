package net.torrario.avg.innocentbullet_gp;

/**
 * The game's 1280x720 screen fitted into the display and centred.
 */
class TScreenStatus {
	static final int GAME_WIDTH = 1280;
	static final int GAME_HEIGHT = 720;

	int surfaceWidth;
	int surfaceHeight;
	int left;
	int top;
	float magnification;

	TScreenStatus(int displayWidth, int displayHeight) {
		magnification = Math.min((float)displayWidth / GAME_WIDTH, (float)displayHeight / GAME_HEIGHT);
		surfaceWidth = (int)(GAME_WIDTH * magnification);
		surfaceHeight = (int)(GAME_HEIGHT * magnification);
		left = (displayWidth - surfaceWidth) / 2;
		top = (displayHeight - surfaceHeight) / 2;
	}
}
