/*
 * Runs as a JUnit test in Robolectric's native graphics mode, so views really draw into bitmaps.
 * The single test starts the launcher, logs on and captures two screens through show. show idles
 * the main looper and renders the decor view into a PNG. It fails if every pixel has the same
 * colour, then prints the visible texts that collectTexts gathers depth-first.
 */
package com.example.app;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.maf.ext.MAFTileActivity;
import com.sap.maf.ext.TileRig;
import com.sap.maf.uicontrols.ViewFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command (not part of the test suite): starts the stand-in server in-process and
 * the launcher Activity, saves its first screen as target/app-start.png and prints its texts; then
 * logs on as a first-time user does (registration with the stand-in server, app passcode) and does
 * the same for the tile UI that follows, target/app-tiles.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public AppRule rule = new AppRule();

	@Test
	public void start() throws Exception {
		// Must be set before rule.start, which opens the launcher.
		rule.launcher = MainActivity.class;
		System.out.println("Stand-in server: http://127.0.0.1:" + rule.server.getPort() + " (application id " + MainActivity.APP_ID + ")");
		show(rule.start(), "target/app-start.png");

		rule.logOn(AppRule.PASSWORD);
		AppRule.waitFor(() -> rule.shown("maf_login_screen_confirm_vaultpassword"));
		rule.setPasscode(AppRule.PASSCODE);
		final MAFTileActivity tiles = rule.tiles();
		// Waits until the product ListView has at least one row, so the screenshot shows data and
		// not an empty list.
		AppRule.waitFor(() -> ViewFinder.first(tiles.getWindow().getDecorView(), ListView.class).getChildCount() > 0);
		show(tiles, "target/app-tiles.png");
	}

	/** Saves the activity's screen as a PNG and prints the texts it shows. */
	private static void show(Activity activity, String path) throws Exception {
		// Runs pending main-thread work so layout and posted updates land before drawing.
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(path);
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Checked after the file is written, so a blank screen still leaves its PNG to look at.
		assertFalse("the screen is blank", blank(bitmap));
		System.out.println("Screen saved to " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		List<String> texts = new ArrayList<String>();
		collectTexts(screen, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}

	/** True when every pixel has the colour of the first one. */
	private static boolean blank(Bitmap bitmap) {
		// Every pixel is compared against the top-left one, so a 1x1 bitmap always counts as
		// blank.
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
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty TextView contributes its hint in brackets instead; for example, a hint User
			// prints as [User]. A view with neither text nor hint adds nothing.
			if (textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			} else if (textView.getHint() != null) {
				texts.add("[" + textView.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order before later siblings, so texts come out
			// depth-first.
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
