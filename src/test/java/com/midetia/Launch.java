/*
 * Starts the app, waits for the category list to fill, prints each category name and saves a
 * 480×800 PNG of the whole window. NATIVE graphics mode makes Robolectric really rasterize the
 * drawing, so the picture is not blank.
 */
package com.midetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the web-service stand-in, prints the rows of its first screen and saves a
 * picture of it as target/screen.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	@Test
	public void launch() throws Exception {
		start();
		AdapterView<?> list = loaded(R.id.list_category);
		// Gives images loaded in the background time to be posted to their views before the
		// picture is taken.
		idle();
		System.out.println("Categories:");
		for (String name : texts(list, R.id.catText)) {
			System.out.println("  " + name);
		}
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Explicit measure and layout give the window the bitmap's exact size, so the drawing
		// fills it.
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws.
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + file.getAbsolutePath());
	}
}
