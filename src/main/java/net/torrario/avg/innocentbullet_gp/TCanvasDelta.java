package net.torrario.avg.innocentbullet_gp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

/**
 * The game screen's top layer, which draws the screen wipes.
 */
class TCanvasDelta extends View {
	String wipeType;
	private int wipeTime;
	private long wipeStart;

	TCanvasDelta(Context context) {
		super(context);
	}

	/**
	 * Starts a wipe of time ms. "fade" covers the screen in black and fades it out.
	 */
	void setWipe(String type, int time) {
		wipeType = type;
		wipeTime = time;
		wipeStart = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (wipeType == null) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - wipeStart;
		if (elapsed >= wipeTime) {
			wipeType = null;
			return;
		}
		canvas.drawColor(Color.argb((int)(255 - 255 * elapsed / wipeTime), 0, 0, 0));
		invalidate();
	}
}
