package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.example.app.R;
import com.sap.maf.ext.api.MAFCore;
import com.sap.maf.sdm.SDMSource;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Authenticator.setDefault(null);
		rig.stop();
	}

	/**
	 * The app's start after logon: the default configuration over the data service behind the
	 * application endpoint that registration returned, which takes the backend account's Basic auth.
	 */
	private static MAFCore startTiles(Activity launcher, URL applicationEndpoint, final String user, final String password) throws Exception {
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password.toCharArray());
			}
		});
		SDMConnectivityParameters parameters = new SDMConnectivityParameters();
		parameters.setBaseUrl(applicationEndpoint + "/");
		SDMSource source = new SDMSource(launcher, parameters);
		source.loadModel();
		MAFCoreBuilder.setDefaultConfiguration(launcher, R.raw.maf_default_layout, R.raw.maf_default_style);
		MAFCore core = new MAFCoreBuilder(launcher, false, new MAFSDMDataSourceAdapter(source)).build();
		core.switchScreen(launcher);
		return core;
	}

	@Test
	public void theRootTileListsTheProductsAndAnItemOpensItsDetail() throws Exception {
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		startTiles(launcher, new URL("http://127.0.0.1:" + rig.server.getPort() + "/com.example.app"), "alice", "Wonderland1");
		final MAFTileActivity list = rig.next(launcher);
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
