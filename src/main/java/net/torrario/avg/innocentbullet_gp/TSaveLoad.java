package net.torrario.avg.innocentbullet_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.List;

/**
 * The save/load screen. A slot file holds the phase and the ScriptStatus save string, one a line.
 */
class TSaveLoad {
	static final int SLOT_COUNT = 3;

	private Context context;
	private AlertDialog dialog;

	TSaveLoad(Context context) {
		this.context = context;
	}

	void showSave(int phase) {
		show(true, phase);
	}

	void showLoad(int phase) {
		show(false, phase);
	}

	static String slotPath(int slot) {
		return TStorage.SAVE_DIR + "slot" + slot + ".txt";
	}

	/**
	 * Saving writes phase; loading puts back the saved phase and script, and leaves the title
	 * unless the saved phase is the title's (6).
	 */
	private void show(final boolean save, final int phase) {
		final Avg avg = (Avg)context;
		String[] items = new String[SLOT_COUNT];
		for (int i = 0; i < SLOT_COUNT; i++) {
			List<String> lines = avg.tstorage.read(slotPath(i));
			items[i] = "No." + (i + 1) + "  " + (lines.size() == 2 ? lines.get(1) : "----");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(save ? "セーブ" : "ロード");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (save) {
					avg.tstorage.write(slotPath(which), phase + "\n" + avg.scriptStatus.getSaveString());
					Toast.makeText(context, "セーブしました", Toast.LENGTH_SHORT).show();
					return;
				}
				List<String> lines = avg.tstorage.read(slotPath(which));
				if (lines.size() != 2) {
					Toast.makeText(context, "データがありません", Toast.LENGTH_SHORT).show();
					return;
				}
				avg.scriptStatus.setSaveString(lines.get(1));
				avg.setPhase(Integer.parseInt(lines.get(0)));
				if (avg.getPhase() != 6) {
					avg.ttitlemenu.hide();
				}
				Toast.makeText(context, "ロードしました", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("閉じる", null);
		dialog = builder.show();
	}

	boolean getVisible() {
		return dialog != null && dialog.isShowing();
	}
}
