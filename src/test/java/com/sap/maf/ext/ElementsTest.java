/*
 * Robolectric tests of the built-in UI elements from "elements.xml" and of the platform attribute
 * on a UIElement. The first test checks that the form holds one view of the expected class per
 * element, in layout order, then the state of each one by its position, then the rows of the
 * grouped list. The second test clicks a row inside a section and checks which BO the list marks
 * as selected. Both wait for the list's adapter to be filled, since the data comes on a worker
 * thread and the view is built again once it arrives.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.uicontrols.ViewFinder;
import com.sap.maf.uicontrols.view.MAFButton;
import com.sap.maf.uicontrols.view.MAFCheckBox;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFGroupButton;
import com.sap.maf.uicontrols.view.MAFImageView;
import com.sap.maf.uicontrols.view.MAFListView;
import com.sap.maf.uicontrols.view.MAFNumberPicker;
import com.sap.maf.uicontrols.view.MAFSearchBox;
import com.sap.maf.uicontrols.view.MAFSpinner;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.uicontrols.view.MAFToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

	@Rule
	public final TileRig rig = new TileRig();

	/**
	 * Builds every row view from the adapter without a view to reuse and collects their texts, so
	 * section rows and rows not on screen are counted too.
	 */
	private static List<String> rows(AdapterView<?> view) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.addAll(TileRig.texts(adapter.getView(i, null, view)));
		}
		return rows;
	}

	@Test
	public void everyBuiltInElementIsCreatedAndTheListGroupsItsSections() throws Exception {
		rig.install("elements.xml");
		MAFTileActivity activity = rig.start(rig.builder(false));
		// the tile's view is built again once its data is in, so the list is looked up each time
		final View decor = activity.getWindow().getDecorView();
		TileRig.await(() -> ViewFinder.first(decor, MAFListView.class).getAdapter().getCount() > 0);
		ListView list = ViewFinder.first(decor, MAFListView.class);
		// The list's parent is the form holding every element, so its children give one view per
		// element in layout order.
		ViewGroup form = (ViewGroup) list.getParent();
		List<Class<?>> types = new ArrayList<Class<?>>();
		for (int i = 0; i < form.getChildCount(); i++) {
			types.add(form.getChildAt(i).getClass());
		}
		assertEquals(Arrays.asList(MAFTextView.class, MAFImageView.class, MAFEditText.class, MAFEditText.class, MAFSearchBox.class,
				MAFButton.class, MAFSpinnerButton.class, MAFGroupButton.class, MAFSpinner.class, MAFCheckBox.class, RadioGroup.class,
				MAFToggleButton.class, MAFToggleButton.class, MAFNumberPicker.class, MAFListView.class), types);

		// Positions follow the class list above: 2 is the number field and 3 the password field.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) form.getChildAt(2)).getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) form.getChildAt(3)).getInputType());
		MAFSearchBox search = (MAFSearchBox) form.getChildAt(4);
		assertEquals("Search", search.getHint().toString());
		search.setText("tea");
		// The search action on the IME sends the typed text to the element's action, which shows
		// it in a toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("searched tea", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Left", "Right"), TileRig.texts(form.getChildAt(7)));
		assertEquals(Arrays.asList("First", "Second"), rows((MAFSpinner) form.getChildAt(8)));
		assertTrue(((CompoundButton) form.getChildAt(9)).isChecked());
		assertEquals(Arrays.asList("One", "Two"), TileRig.texts(form.getChildAt(10)));
		assertTrue(((CompoundButton) form.getChildAt(11)).isChecked());
		assertFalse(((CompoundButton) form.getChildAt(12)).isChecked());
		// The number picker's values are read as rows of its inner list; empty rows are dropped so
		// only the values are compared.
		List<String> numbers = rows(ViewFinder.first(form.getChildAt(13), ListView.class));
		numbers.removeAll(Arrays.asList(""));
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), numbers);

		// Each section adds its header text, its items and an "end" row, so the three sections
		// give ten rows in all.
		assertEquals(Arrays.asList("Beverages", "Chai", "Chang", "end", "Condiments", "Aniseed Syrup", "end", "Meat", "Mishi Kobe Niku", "end"),
				rows(list));
	}

	@Test
	public void selectingARowInAGroupedListSelectsThatRowsBO() throws Exception {
		rig.install("elements.xml");
		MAFTileActivity activity = rig.start(rig.builder(false));
		final View decor = activity.getWindow().getDecorView();
		TileRig.await(() -> ViewFinder.first(decor, MAFListView.class).getAdapter().getCount() > 0);
		ListView list = ViewFinder.first(decor, MAFListView.class);
		// row 5 is "Aniseed Syrup", the first item of the second section
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		// The BO list holds only the products, so the click has to reach the third BO (index 2)
		// and not index 5; the selected BO's Name shows which one the list chose.
		MAFGenericBOList products = ((MAFDefaultTile) activity.getTile()).localTileContext.getData("products");
		assertEquals("Aniseed Syrup", products.getSelectedBO().getValue("Name"));
	}

	@Test
	public void aUIElementWithPlatformBeforeTypeIsParsedAndOnlyTheAndroidOneShows() throws Exception {
		// The platform attribute comes before type here; the iOS label must be left out and the
		// Android one shown.
		rig.install("<MAF xmlns=\"http://schemas.sap.com/maf/2012/cfg\"><Tile tileId=\"Root\"><P pid=\"isRoot\" value=\"true\"/>"
				+ "<LinearContainer orientation=\"vertical\">"
				+ "<UIElement platform=\"iOS\" type=\"Label\"><P pid=\"text\" value=\"ios\"/></UIElement>"
				+ "<UIElement platform=\"Android\" type=\"Label\"><P pid=\"text\" value=\"droid\"/></UIElement>"
				+ "</LinearContainer></Tile></MAF>");
		MAFTileActivity activity = rig.start(rig.builder(false));
		assertEquals(Arrays.asList("droid"), TileRig.texts(activity.findViewById(android.R.id.content)));
	}
}
