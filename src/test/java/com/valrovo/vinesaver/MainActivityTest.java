/*
 * Robolectric tests that launch MainActivity over files written into the app's external files
 * directory, then inspect the grid cells the adapter builds. save writes an 8x8 PNG under any
 * name, whatever its extension, and launch starts the activity and drains the main looper. cell
 * finds a file's view by its index in the adapter's files array, because the tests never assume
 * the order of the directory listing.
 */
package com.valrovo.vinesaver;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.*;

import android.graphics.Bitmap;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.nio.file.*;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	File media = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	/**
	 * Expected cache file for v.mp4, since the cache key is the video's own file name.
	 */
	File thumb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
	GridView grid;

	String save(String name) throws Exception {
		File f = new File(media, name);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return f.getPath();
	}

	void launch() throws Exception {
		// Thirty rounds of sleeping and idling the main looper, about 1.5 seconds in all, give
		// queued work time to reach the cells before the assertions run.
		grid = (GridView) ((ViewGroup) Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		}
	}

	View cell(String name) {
		return grid.getChildAt(Arrays.asList(((GridMediaAdapter) grid.getAdapter()).files).indexOf(new File(media, name)));
	}

	int icon(View cell) {
		return cell.findViewById(R.id.imagePlayIcon).getVisibility();
	}

	Object image(String name) {
		return ((ImageView) cell(name).findViewById(R.id.ivGridImage)).getDrawable();
	}

	@Test
	public void launchShowsOneCellPerSavedFileAndPlayIconOnVideosOnly() throws Exception {
		save("a.mp4");
		save("p.png");
		launch();
		assertEquals(2, grid.getChildCount());
		View video = cell("a.mp4"), picture = cell("p.png");
		int v = grid.indexOfChild(video);
		// Each getView call rebinds one file's existing cell to the other file's position, so the
		// icon must be reset: the picture's position gives GONE and the video's position gives
		// VISIBLE.
		assertEquals(View.GONE, icon(grid.getAdapter().getView(1 - v, video, grid)));
		assertEquals(View.VISIBLE, icon(grid.getAdapter().getView(v, picture, grid)));
	}

	@Test
	public void videoThumbnailIsMadeOnceIntoCacheThenTakenFromIt() throws Exception {
		String path = save("v.mp4");
		addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "64");
		addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "48");
		addMetadata(path, METADATA_KEY_DURATION, "1000");
		addFrame(path, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		launch();
		assertTrue(thumb.isFile());
		assertNotNull(image("v.mp4"));

		reset(); // no frames: only the cache fills the cell
		// The thumbnail is overwritten with the saved PNG's bytes, so finding the same bytes after
		// the second launch shows the cache was read and not rewritten.
		byte[] cached = Files.readAllBytes(Paths.get(path));
		Files.write(thumb.toPath(), cached);
		launch();
		assertNotNull(image("v.mp4"));
		assertArrayEquals(cached, Files.readAllBytes(thumb.toPath()));
	}

	@Test
	public void pictureShowsItselfAndOtherFileStaysBlank() throws Exception {
		save("p.png");
		new FileOutputStream(new File(media, "notes.txt")).write(7);
		launch();
		assertNotNull(image("p.png"));
		assertNull(image("notes.txt"));
	}
}
