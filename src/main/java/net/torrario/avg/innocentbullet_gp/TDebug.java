package net.torrario.avg.innocentbullet_gp;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog of the game's current state.
 */
class TDebug {
	private Context context;

	TDebug(Context context) {
		this.context = context;
	}

	void show() {
		Avg avg = (Avg)context;
		String state = "phase: " + avg.getPhase()
			+ "\nmemorymode: " + avg.isMemorymodeFlag()
			+ "\nscript: " + avg.scriptStatus.getSaveString()
			+ "\ndownloadedFiles: " + avg.globaldata.environment.getDownloadedFiles()
			+ "\nbought: " + avg.authentication.bought;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("debug");
		builder.setMessage(state);
		builder.setPositiveButton("閉じる", null);
		builder.show();
	}
}
