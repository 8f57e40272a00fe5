/*
 * Drives the app through registration and logon with AppRule, then checks the tile UI it opens:
 * the root tile lists each product with its category, and clicking a row opens a detail tile for
 * that product. Rows fill in after the activity appears, so each screen is awaited on a known text
 * before its title and exact texts are compared.
 */
package com.example.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.sap.maf.ext.MAFTileActivity;
import com.sap.maf.ext.TileRig;
import com.sap.maf.uicontrols.ViewFinder;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After logon the app goes on to the tile UI over the data service behind its application endpoint. */
@RunWith(RobolectricTestRunner.class)
public class AppTilesTest {

	@Rule
	public AppRule rule = new AppRule();

	@Test
	public void theRootTileListsTheProductsAndAnItemOpensItsDetail() throws Exception {
		rule.registerAndLogOn();
		final MAFTileActivity list = rule.tiles();
		// Polls for a known product name before asserting, because the list is filled from the
		// data service only after the activity shows.
		TileRig.await(() -> TileRig.texts(list.getWindow().getDecorView()).contains("Chai"));
		assertEquals("Products", list.getTitle().toString());
		assertEquals(Arrays.asList("Chai", "Beverages", "Chang", "Beverages", "Aniseed Syrup", "Condiments", "Mishi Kobe Niku", "Meat"),
				TileRig.texts(list.findViewById(android.R.id.content)));
		// a row's label keeps its style's colour (the default style's blue "Title")
		assertEquals(0xFF0A6ED1, ViewFinder.withText(list.findViewById(android.R.id.content), "Chai").getCurrentTextColor());

		ListView products = ViewFinder.first(list.getWindow().getDecorView(), ListView.class);
		// Position 1 is the second row, so the detail must show Chang rather than Chai.
		// TileRig.next returns the activity started from the list.
		products.performItemClick(products.getChildAt(1), 1, 1);
		final MAFTileActivity detail = TileRig.next(list);
		TileRig.await(() -> TileRig.texts(detail.getWindow().getDecorView()).contains("Chang"));
		assertEquals("Product", detail.getTitle().toString());
		assertEquals(Arrays.asList("Chang", "Category: Beverages", "Price: 19.00"), TileRig.texts(detail.findViewById(android.R.id.content)));
	}
}
