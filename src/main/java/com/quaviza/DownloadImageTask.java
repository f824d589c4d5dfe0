/*
 * Downloads an image off the main thread in two passes and shows a reduced copy in the given
 * ImageView. The first pass reads only the image's dimensions, and a power-of-two sample size is
 * chosen from them. A second connection then decodes the scaled bitmap, which onPostExecute puts
 * into the view.
 */
package com.quaviza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	/**
	 * Smallest side, in pixels, a halving step may leave; halving stops before either side would
	 * drop below it.
	 */
	final int REQUIRED_SIZE = 100;
	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used, so at least one must be passed to execute.
		String urldisplay = urls[0];
		Bitmap bitmap = null;

		BitmapFactory.Options bfo = new BitmapFactory.Options();
	     bfo.inTempStorage = new byte[1048576]; // set inTempStorage

			int scale = 1;
			// A bounds-only decode fills outWidth and outHeight without building a bitmap.
			bfo.inJustDecodeBounds = true;
			try {
				InputStream bounds = new URL(urldisplay).openStream();
				BitmapFactory.decodeStream(bounds, null, bfo);
				bounds.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The scale doubles while both sides stay at least REQUIRED_SIZE.
			while (bfo.outHeight / scale / 2 >= REQUIRED_SIZE
					&& bfo.outWidth / scale / 2 >= REQUIRED_SIZE) {
				// For an 800x600 image, 300 and 400 both reach 100, so the scale becomes 2; then
				// 150 and 200 make it 4; then 75 fails. At 4 the decoded image is about 200x150.
				// If the size could not be read, the sides are not positive, the loop does not run
				// and the scale stays 1.
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The decoder keeps one pixel in every scale pixels along each side.
			o2.inSampleSize = scale;

		// The URL is opened a second time because the bounds stream was already closed.
		InputStream in = null;
		try {
			in = new URL(urldisplay).openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap = BitmapFactory.decodeStream(in,null,o2);
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Runs on the main thread; a null result leaves the view's current image in place.
	 */
	protected void onPostExecute(Bitmap result) {
		if(result != null){
			bmImage.setImageBitmap(result);
		}
	}
}
