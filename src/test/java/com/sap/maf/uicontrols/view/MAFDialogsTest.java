/*
 * Checks the MAF dialog types. MAFDialog shows a title, message and buttons, and
 * MAFDialogWithProgressBar has its drawn lines captured through an overriding Canvas.
 * MAFProgressDialog and MAFDialogBuilder are covered with single, multi and plain item lists.
 * MAFFilterDialog filters by prefix and reports the index in the unfiltered list. Each dialog is
 * shown and the looper idled so its list or layout exists before rows or buttons are clicked
 * directly.
 */
package com.sap.maf.uicontrols.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.ViewFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFDialogsTest {

	private Activity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void dialogsShowTheirContentAndButtonsCallTheirListeners() {
		final List<String> clicks = new ArrayList<String>();
		MAFDialog dialog = new MAFDialog(activity);
		dialog.setTitle("Delete?");
		dialog.setMessage("The entry is removed.");
		dialog.setPositiveButton("OK", new View.OnClickListener() {
			public void onClick(View v) {
				clicks.add("ok");
			}
		});
		dialog.setNegativeButton("Cancel", new View.OnClickListener() {
			public void onClick(View v) {
				clicks.add("cancel");
			}
		});
		dialog.show();
		assertEquals("Delete?", dialog.titleView.getText().toString());
		// One child per button set, so the positive and negative buttons both sit in the button
		// layout.
		assertEquals(2, dialog.mButtonLayout.getChildCount());
		// The positive click runs its listener and also dismisses the dialog, as the isShowing
		// check confirms.
		dialog.mButtonLayout.findViewById(MAFDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("ok"), clicks);
		assertFalse(dialog.isShowing());

		MAFDialogWithProgressBar progress = MAFDialogWithProgressBar.show(activity, "Loading", "Please wait", false);
		progress.setMax(10);
		progress.setProgress(4);
		progress.setSecondaryProgress(7);
		assertTrue(progress.isShowing());
		assertEquals(4, progress.getProgress());
		// the window draws the bar's progress to 4 and its secondary progress to 7 tenths of the bar's own width
		ShadowLooper.idleMainLooper();
		View window = progress.getWindow().getDecorView();
		final Map<Integer, Float> drawnTo = new HashMap<Integer, Float>();
		// The Canvas subclass records, per paint color, where each drawn line ends in x. A later
		// line of the same color overwrites an earlier one, so the last line drawn wins.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				drawnTo.put(paint.getColor(), stopX);
			}
		});
		// The expected widths are measured against the progress drawable's bounds rather than the
		// view's width.
		int barWidth = ViewFinder.first(window, MAFProgressBar.class).getProgressDrawable().getBounds().width();
		// With a maximum of 10, progress 4 must end at 0.4 of the bar width and secondary progress
		// 7 at 0.7, within a hundredth of a pixel.
		assertEquals(0.4f * barWidth, drawnTo.get(MAFColorPalette.getInstance().getProgressBar_ProgressColor(null)), 0.01f);
		assertEquals(0.7f * barWidth, drawnTo.get(MAFColorPalette.getInstance().getProgressBar_SecondaryProgressColor(null)), 0.01f);
		progress.dismiss();

		MAFProgressDialog platformProgress = new MAFProgressDialog(activity);
		platformProgress.setMessage("Working");
		platformProgress.show();
		assertTrue(platformProgress.isShowing());
		platformProgress.dismiss();

		final List<Integer> picked = new ArrayList<Integer>();
		MAFDialogBuilder single = new MAFDialogBuilder(activity);
		single.setTitle("Pick one");
		single.setSingleChoiceItems(new CharSequence[] { "red", "green" }, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				picked.add(which);
			}
		});
		AlertDialog singleDialog = single.create();
		singleDialog.show();
		ShadowLooper.idleMainLooper();
		ListView singleList = singleDialog.getListView();
		// Clicking row 1 reports index 1; the preset choice 0 causes no callback.
		singleList.performItemClick(singleList.getChildAt(1), 1, 1);
		assertEquals(Arrays.asList(1), picked);
		singleDialog.dismiss();

		// setMultiChoiceItems updates this array in place, so after row 0 is clicked its first
		// entry reads true.
		final boolean[] checked = { false, false };
		MAFDialogBuilder multi = new MAFDialogBuilder(activity);
		multi.setMultiChoiceItems(new CharSequence[] { "a", "b" }, checked, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface d, int which, boolean isChecked) {
				// Adding 10 separates multi-choice calls from single-choice ones in the shared
				// list, so row 0 records as 10.
				picked.add(10 + which);
			}
		});
		AlertDialog multiDialog = multi.create();
		multiDialog.show();
		ShadowLooper.idleMainLooper();
		ListView multiList = multiDialog.getListView();
		multiList.performItemClick(multiList.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList(1, 10), picked);
		assertArrayEquals(new boolean[] { true, false }, checked);
	}

	@Test
	public void aBuilderDialogListsTheItemsItWasGiven() {
		MAFDialogBuilder builder = new MAFDialogBuilder(activity);
		// Items are listed even with a null listener.
		builder.setItems(new CharSequence[] { "Copy", "Move" }, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		ShadowLooper.idleMainLooper();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("Move", dialog.getListView().getAdapter().getItem(1).toString());
	}

	@Test
	public void filterDialogFiltersByPrefixAndReportsTheIndexInTheFullList() {
		final List<Integer> results = new ArrayList<Integer>();
		MAFFilterDialog filter = new MAFFilterDialog(activity, "Cities");
		filter.setList(Arrays.asList("Paris", "Berlin", "Bonn"));
		filter.setResultListener(new MAFFilterDialog.ResultListener() {
			public void selectedResult(int index) {
				results.add(index);
			}
		});
		filter.show();
		ShadowLooper.idleMainLooper();
		View decor = filter.getWindow().getDecorView();
		MAFEditText searchField = ViewFinder.first(decor, MAFEditText.class);
		// The search field stays hidden until the action-bar item is clicked.
		assertEquals(View.GONE, searchField.getVisibility());
		ViewFinder.first(decor, MAFActionBarItemView.class).performClick();
		assertEquals(View.VISIBLE, searchField.getVisibility());

		// "b" matches the capitalized Berlin and Bonn but not Paris, so the prefix match ignores
		// case.
		searchField.setText("b");
		ShadowLooper.idleMainLooper();
		MAFListView list = ViewFinder.first(decor, MAFListView.class);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Berlin", list.getAdapter().getItem(0));
		// Row 1 of the filtered list is Bonn, whose index in the full list is 2, and that index is
		// what is reported.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Arrays.asList(2), results);
		assertTrue(filter.isShowing());
		// The dialog stays open right after the pick and closes only once the looper has advanced
		// 500 ms, which runs the delayed dismissal.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(filter.isShowing());
	}
}
