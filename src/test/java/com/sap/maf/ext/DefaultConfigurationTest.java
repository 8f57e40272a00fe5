/*
 * Uses the app's shipped layout and style from its raw resources, removes a product on the data
 * service once the list is shown, then opens that list row and expects an alert because the detail
 * cannot be loaded.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.example.app.R;
import com.sap.maf.uicontrols.ViewFinder;

import java.net.HttpURLConnection;
import java.net.URL;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultConfigurationTest {

	@Rule
	public final TileRig rig = new TileRig();

	@Test
	public void aProductThatIsGoneShowsTheDetailBindingsAlert() throws Exception {
		MAFCoreBuilder.setDefaultConfiguration(RuntimeEnvironment.getApplication(), R.raw.maf_default_layout, R.raw.maf_default_style);
		final MAFTileActivity list = rig.start(rig.builder(false));
		// The list data comes from a worker thread, so the test waits for "Chai" to appear.
		TileRig.await(() -> TileRig.texts(list.getWindow().getDecorView()).contains("Chai"));
		HttpURLConnection delete = (HttpURLConnection) new URL(rig.endpoint + "Products(2)").openConnection();
		delete.setRequestMethod("DELETE");
		// The DELETE goes straight to the data service; 204 confirms the product is gone before
		// its row is opened.
		assertEquals(204, delete.getResponseCode());

		ListView products = ViewFinder.first(list.getWindow().getDecorView(), ListView.class);
		// The list still holds the rows read before the delete, so the row at position 1 is still
		// there to click.
		products.performItemClick(products.getChildAt(1), 1, 1);
		rig.next(list);
		// The detail is read on a worker thread, so the alert appears only after some polling.
		TileRig.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The product could not be loaded.", shadowOf(alert).getMessage().toString());
		assertEquals("Products", shadowOf(alert).getTitle().toString());
	}
}
