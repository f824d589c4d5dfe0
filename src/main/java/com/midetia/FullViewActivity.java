/*
 * Shows one image full-screen in a Touch view, taking its URL from the "Image_path" extra, and
 * closes when the cross image is tapped. DownloadImageTask downloads in the background in two
 * passes over two separate connections. The first pass reads only the image size and picks a
 * power-of-two sample size; the second decodes the pixels at that reduced size. The bitmap is set
 * on the view only if decoding produced one.
 */
package com.midetia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.midetia.common.Touch;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FullViewActivity extends Activity{

	ImageView cross_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_zoom);
		String img=getIntent().getStringExtra("Image_path");
		Touch image=(Touch) findViewById(R.id.simple);
		
		cross_img=(ImageView) findViewById(R.id.cross);
		cross_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// The Touch view is passed where an ImageView is expected, so Touch must be an ImageView
		// subtype for this to compile.
		DownloadImageTask task=new DownloadImageTask(image);
		task.execute(img);
	}
	
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView bmImage;
		final int REQUIRED_SIZE=100;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			BitmapFactory.Options o=new BitmapFactory.Options();
	        o.inTempStorage=new byte[1024*1024];
	        // With this flag the first decode fills only outWidth and outHeight and returns no
	        // bitmap, so no pixel memory is used to measure the image.
	        o.inJustDecodeBounds=true;
			int scale = 1;
			try {
				InputStream bounds = new URL(urldisplay).openStream();
				BitmapFactory.decodeStream(bounds, null, o);
				bounds.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The scale doubles while both sides stay at least REQUIRED_SIZE.
			 while (o.outHeight / scale / 2 >= REQUIRED_SIZE && o.outWidth / scale / 2 >= REQUIRED_SIZE) {
				 // Example: for 1000x800, the sides halve to 500x400, then 250x200, then 125x100,
				 // each still at least 100, so scale becomes 8. The next halving gives 62, which
				 // stops the loop, and the image decodes at about 125x100.
				 scale *= 2;
			 }
			 BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
				InputStream in = null;
				// A second connection is opened because the bounds pass has already read and
				// closed the first stream.
				try {
					in = new URL(urldisplay).openStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmap = BitmapFactory.decodeStream(in,null, o2);
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// This runs on the UI thread, so touching the view is allowed here; a failed download
			// leaves the view as it was.
			if(result!=null) {
				bmImage.setImageBitmap(result);
			}
		}
	}
}
