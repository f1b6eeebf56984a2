package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, under Robolectric: builds the manifest's launcher activity,
 * prints its title and the page its web view loaded, and writes target/screenshot.png. With
 * -Dback it then presses back, writes target/screenshot-back.png, closes the interstitial and
 * prints whether the screen is left. Not a test: run by mvn test -Pstart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Html75922 activity = Html75922Test.launch(null).get();
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Page: " + shadowOf(activity.webView).getLastLoadedUrl());
		screenshot(activity.getWindow().getDecorView(), "target/screenshot.png");
		if (System.getProperty("back") != null) {
			activity.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Interstitial showing: " + ad.isShowing());
			screenshot(ad.getWindow().getDecorView(), "target/screenshot-back.png");
			ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Screen left: " + activity.isFinishing());
		}
	}

	private static void screenshot(View view, String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
