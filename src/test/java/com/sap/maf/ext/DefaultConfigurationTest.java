package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.example.app.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultConfigurationTest {

	private TileRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new TileRig();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void theRootTileListsTheProductsAndAnItemOpensItsDetail() throws Exception {
		MAFCoreBuilder.setDefaultConfiguration(RuntimeEnvironment.getApplication(), R.raw.maf_default_layout, R.raw.maf_default_style);
		final MAFTileActivity list = rig.start(rig.builder(false));
		TileRig.await(() -> TileRig.texts(list.getWindow().getDecorView()).contains("Chai"));
		assertEquals("Products", list.getTitle().toString());
		assertEquals(Arrays.asList("Chai", "Beverages", "Chang", "Beverages", "Aniseed Syrup", "Condiments", "Mishi Kobe Niku", "Meat"),
				TileRig.texts(list.findViewById(android.R.id.content)));

		ListView products = TileRig.find(list.getWindow().getDecorView(), ListView.class);
		products.performItemClick(products.getChildAt(1), 1, 1);
		final MAFTileActivity detail = rig.next(list);
		TileRig.await(() -> TileRig.texts(detail.getWindow().getDecorView()).contains("Chang"));
		assertEquals("Product", detail.getTitle().toString());
		assertEquals(Arrays.asList("Chang", "Category: Beverages", "Price: 19.00"), TileRig.texts(detail.findViewById(android.R.id.content)));
		assertTrue(rig.errors.isEmpty());
	}

	@Test
	public void aProductThatIsGoneShowsTheDetailBindingsAlert() throws Exception {
		MAFCoreBuilder.setDefaultConfiguration(RuntimeEnvironment.getApplication(), R.raw.maf_default_layout, R.raw.maf_default_style);
		final MAFTileActivity list = rig.start(rig.builder(false));
		TileRig.await(() -> TileRig.texts(list.getWindow().getDecorView()).contains("Chai"));
		HttpURLConnection delete = (HttpURLConnection) new URL(rig.endpoint + "Products(2)").openConnection();
		delete.setRequestMethod("DELETE");
		assertEquals(204, delete.getResponseCode());

		ListView products = TileRig.find(list.getWindow().getDecorView(), ListView.class);
		products.performItemClick(products.getChildAt(1), 1, 1);
		rig.next(list);
		TileRig.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The product could not be loaded.", shadowOf(alert).getMessage().toString());
		assertEquals("Products", shadowOf(alert).getTitle().toString());
	}
}
