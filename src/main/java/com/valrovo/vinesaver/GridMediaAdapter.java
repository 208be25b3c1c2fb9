/*
 * Fills a grid with one cell per file and shows a play icon on names ending in ".mp4". Each
 * getView call starts a background task. For videos, the task reuses a cached micro thumbnail or
 * creates and caches one through the hosting MainActivity; for other files, it uses the file
 * itself. The result is then loaded into the cell's image by Picasso on the main thread. The
 * context must be a MainActivity, or the video branch yields null.
 */
package com.valrovo.vinesaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class GridMediaAdapter extends BaseAdapter {
	private Context context;
	final public File[] files;

	public GridMediaAdapter(Context c, File f[]){
		this.context = c;
		this.files = f;
	}

	@Override
	public int getCount() {
		return this.files.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Resolves which file to display for one grid position off the main thread.
	 */
	public class ImageGridHandler extends AsyncTask<String, Void, File>{
		private final WeakReference<ImageView> imageViewReference;
		private int position;
		
		public ImageGridHandler(int pos, ImageView img){
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(img);
			this.position = pos;
		}

		@Override
		protected File doInBackground(String... params) {
			// Stays null if the cast, the cache calls or thumbnail creation throw, and that null
			// is what onPostExecute receives.
			File f = null;
			
			try{
				final MainActivity a = (MainActivity) context;
				String name = files[position].getName();
								
				if(name.endsWith(".mp4")){
					// Check if this thumb exists in the cache already
					if(a.checkBitmapInCacheDir(name)){
						f = a.getBitmapFromCacheDir(name);
					}
					else{
						Bitmap b = ThumbnailUtils.createVideoThumbnail(files[position].getAbsolutePath(), Images.Thumbnails.MICRO_KIND);
						f = a.addBitmapToCacheDir(b, name);
					}
				}
				else{
					f = files[position];
				}
				
				return f;
			}
			catch(Exception e){
				return f;
			}
		}
		
		@Override
		protected void onPostExecute(File result) {
			try{
				// Null if the view was already garbage collected; any exception while loading is
				// swallowed.
				ImageView imageView = imageViewReference.get();
				Picasso.with(context).load(result).fit().into(imageView);
			}
			catch(Exception e){
				return;
			}
		}
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		File f = files[position];
		
		if(convertView == null){
			// A null parent means the inflated root's layout params are not applied.
			gridView = inflater.inflate(R.layout.grid_picture_item, null);
		} else{
			gridView = convertView;
		}
		
		
		// Get controls and set images for the grid
		ImageView iv = gridView.findViewById(R.id.ivGridImage);
		ImageView iconv = gridView.findViewById(R.id.imagePlayIcon);
		if(f.getName().endsWith(".mp4")){
			iconv.setVisibility(View.VISIBLE);
		}
		else{
			iconv.setVisibility(View.GONE);
		}
		// Clears the image a recycled cell still shows until the asynchronous load replaces it.
		iv.setImageBitmap(null);
		
		new ImageGridHandler(position, iv).execute();		
		return gridView;
	}

}
