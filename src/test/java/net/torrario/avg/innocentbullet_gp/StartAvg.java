package net.torrario.avg.innocentbullet_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the program (README: mvn -q test -Dtest=StartAvg): Avg with the stand-in server running;
 * prints the title screen and the options menu, and writes target/avg-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartAvg {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Avg avg = AvgTest.launch();
		System.out.println("Avg: phase " + avg.getPhase() + ", game screen " + avg.tss.surfaceWidth + "x"
			+ avg.tss.surfaceHeight + " at " + avg.tss.left + "," + avg.tss.top);
		System.out.println("title picture shown: " + (avg.ttitlemenu.titleView.getVisibility() == View.VISIBLE)
			+ ", site button shown: " + (avg.ttitlemenu.siteButton.getVisibility() == View.VISIBLE));
		System.out.println("purchase check started: " + avg.tAuthentication.tick());
		Menu menu = AvgTest.prepared(avg);
		System.out.println("options menu:");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("  " + item.getTitle() + (item.isVisible() ? "" : " (hidden)")
				+ (item.isEnabled() ? "" : " (disabled)"));
		}
		View root = avg.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/avg-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the screen: target/avg-screen.png");
	}
}
