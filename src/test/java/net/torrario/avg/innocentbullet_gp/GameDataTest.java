package net.torrario.avg.innocentbullet_gp;

import static net.torrario.avg.innocentbullet_gp.AvgTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
	@Test
	public void albumDataIndexesTheCgList() {
		Avg avg = launch();
		// res/raw/listcg: rows of 3, 2 and 1 files; the empty line is skipped
		AlbumData album = new AlbumData(avg);
		assertEquals(3, album.getAlbumItemCount());
		assertEquals(2, album.getAlbumItemIndex(1));
		assertEquals(5, album.getAlbumGlobalIndex(2, 0));
		assertEquals(4, album.getAlbumGlobalIndex("cg_02b"));
		assertEquals(-1, album.getAlbumGlobalIndex("thum_02"));
		assertEquals("cg_01a", album.getAlbumFileName(0, 0));
		assertNull(album.getAlbumFileName(0, 3));
		assertNull(album.getAlbumFileName(3, 0));
		assertEquals("thum_02", album.getThumFileName(1));
		assertNull(album.getThumFileName(3));

		// a downloaded listcg.txt comes before the resource
		avg.tstorage.write("data/listcg.txt", "thum_09,cg_09a\n");
		album = new AlbumData(avg);
		assertEquals(1, album.getAlbumItemCount());
		assertEquals("cg_09a", album.getAlbumFileName(0, 0));
	}

	@Test
	public void scriptTextIsConvertedWithInlineDrawables() {
		ExTextView view = new ExTextView(launch());
		view.setExText("a\\c0xff00ff00b\\w300c\\nd\\h<img src=\"icon\">");
		Spanned text = (Spanned)view.getText();
		assertEquals("abc\nd♥", text.toString().substring(0, 6));
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// the 48px icon at 1.25 times
		assertEquals(60, images[0].getDrawable().getBounds().width());
	}

	@Test
	public void convertTagRules() {
		assertEquals("ab", ExUtils.convertTag("a\\c0x12345678b"));
		assertEquals("a\\c0x1234b", ExUtils.convertTag("a\\c0x1234b"));
		assertEquals("ab", ExUtils.convertTag("a\\wb"));
		assertEquals("a<br />b<br />c", ExUtils.convertTag("a\nb\\nc"));
		assertEquals("a　b", ExUtils.convertTag("a\\12b"));
	}

	@Test
	public void scriptStatusNamesAndSaveString() {
		ScriptStatus status = new ScriptStatus();
		status.setName("scenario/op_01.txt");
		status.setName2("noext");
		status.setCounter(7);
		assertEquals("op_01", status.getName());
		assertEquals("noext", status.getName2());
		assertEquals("op_01,noext,7", status.getSaveString());

		ScriptStatus loaded = new ScriptStatus();
		loaded.setSaveString("null,ed_02,3");
		assertNull(loaded.getName());
		assertEquals("ed_02", loaded.getName2());
		assertEquals(3, loaded.getCounter());
		loaded.setSaveString("x,y");
		assertEquals("null,ed_02,3", loaded.getSaveString());
	}

	@Test
	public void filePathNames() {
		assertEquals("b.c", FilePath.getName("a/b.c.png"));
		assertEquals("b", FilePath.getName("a.d/b"));
		assertEquals("x", FilePath.getName("x"));
		assertEquals("b.png", FilePath.getNameExt("a/b.png"));
		assertEquals("b.png", FilePath.getNameExt("b.png"));
	}
}
