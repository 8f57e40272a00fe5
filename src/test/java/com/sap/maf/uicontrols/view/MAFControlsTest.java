/*
 * Builds every MAF control in one scrolling column, lays it out and draws it to a bitmap. It
 * checks that styling comes from MAFColorPalette and that interactive controls report their state.
 * A second test steps MAFNumberPicker through its increase and decrease views, found by content
 * description. It checks clamping, wrap-around and that the picker's band lines up with the
 * current row. A third test serves a PNG from a local HTTP server and checks that an image view
 * named in the skin loads it. Both private helpers walk the view tree depth-first and return the
 * first match or null.
 */
package com.sap.maf.uicontrols.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFArrayAdapter;
import com.sap.maf.uicontrols.listener.MAFOnSearchListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MAFControlsTest {

	@Test
	public void everyControlIsBuiltStyledAndDrawn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		// Kept in a variable because its background is inspected after drawing.
		MAFButton button = new MAFButton(activity, MAFButton.SMALL_BUTTON, "Default");
		column.addView(button);
		column.addView(new MAFToggleButton(activity));
		column.addView(new MAFCheckBox(activity));
		column.addView(new MAFRadioButton(activity));
		column.addView(new MAFEditText(activity));
		column.addView(new MAFTextView(activity, "Default"));
		MAFSpinner spinner = new MAFSpinner(activity);
		spinner.setAdapter(new MAFArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] { "one", "two" }));
		column.addView(spinner);
		column.addView(new MAFSpinnerButton(activity));
		MAFGroupButton group = new MAFGroupButton(activity, "Default");
		List<MAFGroupButton.MAFGroupButtonItem> items = new ArrayList<MAFGroupButton.MAFGroupButtonItem>();
		for (String text : Arrays.asList("Day", "Week")) {
			// MAFGroupButtonItem is an inner class, so each item is created through the group
			// instance before the list is handed over with setButtons.
			MAFGroupButton.MAFGroupButtonItem item = group.new MAFGroupButtonItem(activity);
			item.setText(text);
			items.add(item);
		}
		group.setButtons(items);
		column.addView(group);
		final MAFSearchBox search = new MAFSearchBox(activity);
		final List<MAFSearchBox> searched = new ArrayList<MAFSearchBox>();
		search.setOnSearchListener(new MAFOnSearchListener() {
			public void onSearch(MAFSearchBox searchBox) {
				searched.add(searchBox);
			}
		});
		column.addView(search);
		MAFNumberPicker picker = new MAFNumberPicker(activity);
		picker.setFormatter(MAFNumberPicker.TWO_DIGIT_FORMATTER);
		picker.setRange(1, 12);
		picker.setCurrent(7);
		column.addView(picker);
		MAFListView list = new MAFListView(activity);
		list.setAdapter(new MAFArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "row" }));
		// A fixed 200-pixel height gives the list a definite size, since inside the ScrollView the
		// column is measured without a height limit.
		column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
		MAFSectionHeader header = new MAFSectionHeader(activity, "Section", MAFSectionHeader.TEXT_ALIGNMENT.LEFT);
		column.addView(header);
		MAFTabWidget tabWidget = new MAFTabWidget(activity);
		// Inflates the platform's material tab indicator layout so the tab widget gets a real
		// indicator; customize is then applied to the widget itself.
		View indicator = LayoutInflater.from(activity).inflate(Resources.getSystem().getIdentifier("tab_indicator_material", "layout", "android"), tabWidget, false);
		findText(indicator).setText("Orders");
		tabWidget.addView(indicator);
		tabWidget.customize(tabWidget);
		column.addView(tabWidget);
		MAFProgressBar progress = new MAFProgressBar(activity, android.R.attr.progressBarStyleHorizontal);
		progress.setProgress(40);
		column.addView(progress);
		column.addView(new MAFImageView(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(column);
		activity.setContentView(scroll);
		// Idling runs the layout pass so the column has a nonzero width and height;
		// Bitmap.createBitmap throws for a zero size.
		ShadowLooper.idleMainLooper();

		column.draw(new Canvas(Bitmap.createBitmap(column.getWidth(), column.getHeight(), Bitmap.Config.ARGB_8888)));
		// The button background is a state list. Its current face is a LayerDrawable whose top
		// layer is a gradient starting at the palette's not-focused, enabled start color.
		LayerDrawable face = (LayerDrawable) button.getBackground().getCurrent();
		assertEquals(MAFColorPalette.getInstance().getButtonColor_notfocused_enabled_start(null),
				((GradientDrawable) face.getDrawable(face.getNumberOfLayers() - 1)).getColors()[0]);

		// A search editor action must call the listener once, passing the search box itself.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, searched.size());
		assertSame(search, searched.get(0));
		assertEquals(7, picker.getCurrent());
		// The two-digit formatter pads the current value 7 to "07".
		assertEquals("07", picker.getCurrentFormatted());
		assertEquals("Section", header.getTitleText());
		TextView tabLabel = findText(tabWidget.getChildTabViewAt(0));
		// The first TextView in the first tab's indicator must take the palette's default tab text
		// color, which shows that customize restyled it.
		assertEquals(MAFColorPalette.getInstance().getTab_TextColor_default(null), tabLabel.getCurrentTextColor());
		assertEquals(40, progress.getProgress());

		MAFToast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
		ShadowLooper.idleMainLooper();
		// The toast's view is searched for its first TextView, whose text and color must come from
		// the call and the palette.
		TextView toastText = findText(ShadowToast.getLatestToast().getView());
		assertEquals("Saved", toastText.getText().toString());
		assertEquals(MAFColorPalette.getInstance().getToast_TextColor(null), toastText.getCurrentTextColor());
	}

	@Test
	public void numberPickerStepsWithinItsRangeAndWrapsOnlyWhenAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> changes = new ArrayList<String>();
		MAFNumberPicker picker = new MAFNumberPicker(activity);
		picker.setOnChangeListener(new MAFNumberPicker.OnChangedListener() {
			public void onChanged(MAFNumberPicker p, int oldVal, int newVal) {
				changes.add(oldVal + ">" + newVal);
			}
		});
		// With range 5 to 10 and no setCurrent, the value starts at the minimum, 5, and without a
		// formatter it shows as "5".
		picker.setRange(5, 10);
		activity.setContentView(picker);
		ShadowLooper.idleMainLooper();
		assertEquals(5, picker.getCurrent());
		assertEquals("5", picker.getCurrentFormatted());
		// 12 lies above the maximum, so it is clamped to 10.
		picker.setCurrent(12);
		assertEquals(10, picker.getCurrent());
		View increase = findByDescription(picker, "Increase");
		View decrease = findByDescription(picker, "Decrease");
		// Without wrapping, increase at the maximum keeps 10, yet the listener still reports
		// "10>10"; the following decrease reports "10>9".
		increase.performClick();
		assertEquals(10, picker.getCurrent());
		decrease.performClick();
		assertEquals(9, picker.getCurrent());
		assertEquals("[10>10, 10>9]", changes.toString());
		picker.setCurrent(6);
		ShadowLooper.idleMainLooper();
		// The current value is shown in the row after the first visible one.
		assertEquals("6", picker.listView.getAdapter().getItem(picker.listView.getFirstVisiblePosition() + 1));
		// the band's lines (the handles' children 2 and 4) lie within the row of the current value
		View row = picker.listView.getChildAt(1);
		// The row's top is brought into the picker's coordinates by adding the container's and the
		// list's offsets, so it compares with the handles' children in the same frame.
		int rowTop = picker.mListViewContainer.getTop() + picker.listView.getTop() + row.getTop();
		assertTrue(rowTop <= picker.mHandles.getTop() + picker.mHandles.getChildAt(2).getTop());
		assertTrue(rowTop + row.getHeight() >= picker.mHandles.getTop() + picker.mHandles.getChildAt(4).getBottom());

		MAFNumberPicker minutes = new MAFNumberPicker(activity);
		// Wrapping is enabled before the range is set. Increase from 59 then gives 0, and decrease
		// from 0 gives 59 again.
		minutes.enableWrapping();
		minutes.setFormatter(MAFNumberPicker.TWO_DIGIT_FORMATTER);
		minutes.setRange(0, 59);
		activity.setContentView(minutes);
		ShadowLooper.idleMainLooper();
		assertTrue(minutes.getWrapSelectorWheel());
		minutes.setCurrent(59);
		findByDescription(minutes, "Increase").performClick();
		assertEquals(0, minutes.getCurrent());
		ShadowLooper.idleMainLooper();
		// After the wrap, the middle row shows the two-digit "00".
		assertEquals("00", minutes.listView.getAdapter().getItem(minutes.listView.getFirstVisiblePosition() + 1));
		findByDescription(minutes, "Decrease").performClick();
		assertEquals("59", minutes.getCurrentFormatted());
	}

	@Test
	public void imageViewShowsTheImageTheSkinNamesForItsId() throws Exception {
		Bitmap served = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		served.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/logo.png", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Sends the whole PNG with its exact length, then closes the exchange so the
				// response ends.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			// The skin's "image" group maps the id "logo" to a url property that points at the
			// local server.
			HashMap<String, HashMap<String, String>> images = new HashMap<String, HashMap<String, String>>();
			images.put("logo", new HashMap<String, String>());
			images.get("logo").put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");
			HashMap<String, HashMap<String, HashMap<String, String>>> skin = new HashMap<String, HashMap<String, HashMap<String, String>>>();
			skin.put("image", images);
			MAFColorPalette.getInstance().setCustomProperties(skin);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			MAFImageView image = new MAFImageView(activity, activity.getCacheDir(), "logo");
			// The image loads off the main thread, so the loop polls up to 250 times at 20 ms,
			// about five seconds. Each pass idles the looper so posted results can apply.
			for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			// The 6 by 4 size matches the served bitmap, which shows that the downloaded PNG was
			// decoded.
			assertEquals(6, image.getDrawable().getIntrinsicWidth());
			assertEquals(4, image.getDrawable().getIntrinsicHeight());
		} finally {
			// Stopping the server and resetting the palette in finally runs even when an assertion
			// fails.
			server.stop(0);
			MAFColorPalette.reset();
		}
	}

	private static View findByDescription(View view, String description) {
		// String.valueOf turns a null description into "null", so views without a description only
		// match a search for "null".
		if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByDescription(group.getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TextView findText(View view) {
		// Returns the view itself when it is a TextView, which includes subclasses such as buttons
		// and edit fields.
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
