/*
 * Shows remote images in ImageViews, using a process-wide URL-to-Bitmap cache, a map from each
 * view to the URL it was last asked to show, and three background download threads. A cache hit is
 * shown at once. Otherwise the placeholder is set, the bitmap is fetched and cached on a worker,
 * and the UI thread shows it only if the view still wants that URL.
 */
package com.midetia.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images off the UI thread and keeps them in memory. A view shows its placeholder until its
 * image arrives; a recycled view that was given another URL meanwhile keeps the newer one.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a view that nothing else refers to drop out of the map.
	 */
	private static final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageLoader");
					// Daemon threads do not keep the process alive on their own.
					thread.setDaemon(true);
					return thread;
				}
			});

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView, ProgressBar progressBar, int placeholder) {
		// Recorded before anything else so that a download finishing later can tell whether this
		// request is still the view's latest.
		views.put(imageView, url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholder);
		if (url == null || url.length() == 0) {
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// Without an activity there is no way onto the UI thread, so the image is not
				// cached either.
				if (bitmap == null || activity == null) {
					return;
				}
				cache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A mismatch means the view was given another URL meanwhile, so this older
						// image is dropped.
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Answers null on a non-2xx status, on any exception, or on data that BitmapFactory cannot
	 * decode.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() / 100 != 2) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
