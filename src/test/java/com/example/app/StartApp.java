package com.example.app;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command (not part of the test suite): starts the stand-in server in-process,
 * launches the launcher Activity, saves the screen as target/app-start.png and prints its texts.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer().start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/app-start.png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertFalse("the screen is blank", blank(bitmap));

			System.out.println("Stand-in server: http://127.0.0.1:" + server.getPort() + " (application id " + MainActivity.APP_ID + ")");
			System.out.println("Screen saved to " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
			List<String> texts = new ArrayList<String>();
			collectTexts(screen, texts);
			for (String text : texts) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}

	/** True when every pixel has the colour of the first one. */
	private static boolean blank(Bitmap bitmap) {
		int first = bitmap.getPixel(0, 0);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != first) {
					return false;
				}
			}
		}
		return true;
	}

	/** The texts of the shown views, in screen order. */
	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			} else if (textView.getHint() != null) {
				texts.add("[" + textView.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
