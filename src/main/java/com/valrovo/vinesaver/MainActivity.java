/*
 * Shows the files of the app's external files directory in a three-column grid, and keeps a PNG
 * cache in the app's cache directory keyed by file name. The cache methods let a name be checked,
 * resolved to its cache file, or filled from a bitmap.
 */
package com.valrovo.vinesaver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new GridMediaAdapter(this, getExternalFilesDir(null).listFiles()));
		setContentView(grid);
	}

	public boolean checkBitmapInCacheDir(String name){
		return getBitmapFromCacheDir(name).exists();
	}

	public File getBitmapFromCacheDir(String name){
		return new File(getCacheDir(), name);
	}

	/**
	 * Writes the bitmap as a PNG at quality 100, replacing any file already cached under that
	 * name.
	 */
	public File addBitmapToCacheDir(Bitmap b, String name) throws Exception{
		File f = getBitmapFromCacheDir(name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
