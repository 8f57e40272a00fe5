/*
 * Covers the action bar types. MAFActionBar holds default and navigation actions, and
 * MAFDefaultActionBar adds a parent activity and an overflow menu. Bar backgrounds are skinned
 * through MAFColorPalette, and MAFContextualActionBar keeps actions per registered view. Item
 * actions record their name in the shared performed list, and menu picks land in
 * MenuActivity.selected, so assertions read those lists after simulated clicks. The palette is a
 * singleton and is reset after every test, so a custom skin cannot leak into later tests.
 */
package com.sap.maf.uicontrols.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class MAFActionBarTest {

	public static class MenuActivity extends Activity {
		/**
		 * Collects each menu item handed to the activity; returning true reports the selection as
		 * handled.
		 */
		final List<MenuItem> selected = new ArrayList<MenuItem>();

		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
			selected.add(item);
			return true;
		}
	}

	private MenuActivity activity;
	private final List<String> performed = new ArrayList<String>();

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@After
	public void resetPalette() {
		// Resetting the singleton palette keeps the skin set in theBarKeepsItsFlavor out of the
		// other tests.
		MAFColorPalette.reset();
	}

	private MAFActionBarItem item(final String name, int iconResId) {
		// The id is the name's hash masked to its low 16 bits, so equal names give equal ids. An
		// icon id that is zero or negative is passed on as -1.
		return new MAFActionBarItem(name.hashCode() & 0xFFFF, iconResId > 0 ? iconResId : -1, -1) {
			@Override
			public void performAction() {
				performed.add(name);
			}
		};
	}

	private MAFActionBarItem textItem(final String text) {
		// A null icon with text gives an item shown by its text, and the id is derived from the
		// text the same way as above.
		return new MAFActionBarItem(text.hashCode() & 0xFFFF, null, text) {
			@Override
			public void performAction() {
				performed.add(text);
			}
		};
	}

	@Test
	public void itemsRunTheirActionAndTheIconNavigates() {
		MAFActionBar bar = new MAFActionBar(activity);
		bar.setaLabel("Fleet log");
		MAFActionBarItem save = textItem("Save");
		bar.addDefaultAction(save);
		activity.setContentView(bar);
		ShadowLooper.idleMainLooper();

		bar.findViewById(save.getId()).performClick();
		assertEquals("[Save]", performed.toString());
		// The view under this id holds the label text. Its laid-out width must equal the width a
		// bar sets in its constructor for the same label, so setting the label afterwards has to
		// size it the same way.
		TextView label = (TextView) bar.findViewById(0x04);
		assertEquals("Fleet log", label.getText().toString());
		assertEquals("as wide as a label given at construction",
				new MAFDefaultActionBar(activity, null, null, "Fleet log", null, -1).findViewById(0x04).getLayoutParams().width, label.getWidth());
		bar.removeDefaultAction(save);
		// Removing the action also removes its view, so the lookup by its id returns null.
		assertNull(bar.findViewById(save.getId()));

		final List<View> navigated = new ArrayList<View>();
		bar.addNavigationAction(new View.OnClickListener() {
			public void onClick(View v) {
				navigated.add(v);
			}
		});
		// Clicking the view under this id must call the listener passed to addNavigationAction
		// exactly once.
		bar.findViewById(0x03).performClick();
		assertEquals(1, navigated.size());
	}

	@Test
	public void aBarBuiltWithTheApplicationContextShowsTheAppLabel() {
		// Given a context that is not an activity, the bar shows the application's label.
		MAFActionBar bar = new MAFActionBar(activity.getApplicationContext());
		String appLabel = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		assertEquals(appLabel, ((TextView) bar.findViewById(0x04)).getText().toString());
	}

	@Test
	public void backStartsTheParentActivityOnTopOfTheTask() {
		MAFDefaultActionBar bar = new MAFDefaultActionBar(activity, null, null, "Detail", MenuActivity.class, -1);
		bar.findViewById(0x03).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
		// The parent is started with exactly CLEAR_TOP and SINGLE_TOP, so an existing instance of
		// it is brought to the top instead of a new one being stacked.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
	}

	@Test
	public void theOverflowListsTheMenuAndHandsThePickToTheActivity() {
		// With no permanent menu key reported, the bar provides its own overflow view, which is
		// clicked by id below.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// Borrows a menu resource from the platform so the test needs none of its own; the
		// assertion fails early if the lookup finds nothing.
		int menu = Resources.getSystem().getIdentifier("webview_copy", "menu", "android");
		assertTrue(menu > 0);
		MAFDefaultActionBar bar = new MAFDefaultActionBar(activity, null, null, "Home", null, menu);
		bar.findViewById(11111).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MAFDialog);
		// The overflow list is taken as the first child of the dialog's content layout; the looper
		// is idled before its rows are read.
		MAFListView list = (MAFListView) ((MAFDialog) dialog).mContentLayout.getChildAt(0);
		ShadowLooper.idleMainLooper();
		String firstTitle = list.getAdapter().getItem(0).toString();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The title of the picked row must match that of the menu item the activity received.
		assertEquals(firstTitle, activity.selected.get(0).getTitle().toString());
	}

	@Test
	public void theBarKeepsItsFlavor() {
		// The skin nests a bar key, a group and property values. The color is stored under
		// "titlebar.Dark", and a bar built with flavor "Dark" must use it as its ColorDrawable
		// background.
		HashMap<String, HashMap<String, HashMap<String, String>>> skin = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		skin.put("titlebar.Dark", new HashMap<String, HashMap<String, String>>());
		skin.get("titlebar.Dark").put("independent", new HashMap<String, String>());
		skin.get("titlebar.Dark").get("independent").put("background", "#FF102030");
		MAFColorPalette.getInstance().setCustomProperties(skin);
		assertEquals(0xFF102030, ((ColorDrawable) new MAFActionBar(activity, "Dark").getBackground()).getColor());
	}

	@Test
	public void itemsThatDoNotFitWithTheirTextAreShownAsIcons() {
		MAFActionBar bar = new MAFActionBar(activity);
		Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		StringBuilder longText = new StringBuilder();
		// Repeats the phrase until the text reaches at least 300 characters. That is too wide for
		// the bar, so each item with both an icon and this text must show a single child view.
		while (longText.length() < 300) {
			longText.append("Search everything ");
		}
		List<MAFActionBarItem> items = new ArrayList<MAFActionBarItem>();
		for (int id = 101; id <= 102; id++) {
			MAFActionBarItem withText = new MAFActionBarItem(id, icon, longText.toString()) {
				@Override
				public void performAction() {
				}
			};
			items.add(withText);
			bar.addDefaultAction(withText);
		}
		for (MAFActionBarItem added : items) {
			MAFActionBarItemView view = (MAFActionBarItemView) bar.findViewById(added.getId());
			assertNotNull(view);
			assertEquals(1, view.getChildCount());
		}
	}

	@Test
	public void theContextualBarShowsTheActionsOfTheRegisteredView() {
		MAFContextualActionBar bar = new MAFContextualActionBar(activity);
		View selection = new View(activity);
		// Context actions belong to a registered view. The bar's child count follows that view's
		// actions: two after adding, one after the removal.
		bar.registerView(selection);
		MAFActionBarItem delete = textItem("Delete");
		MAFActionBarItem share = textItem("Share");
		bar.addContextAction(selection, delete);
		bar.addContextAction(selection, share);
		assertEquals(2, bar.getChildCount());
		bar.removeContextAction(selection, delete);
		assertEquals(1, bar.getChildCount());
		bar.findViewById(share.getId()).performClick();
		assertEquals("[Share]", performed.toString());
	}
}
