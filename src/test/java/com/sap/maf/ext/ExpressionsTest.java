/*
 * Tests expression resolution in the "Expressions" tile: a context parameter, localized texts,
 * data bindings, functions on dates and numbers, and an image resource. The tile is started with a
 * context holding name "Ann" and the texts are read once the bound product data is in.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.example.app.R;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.uicontrols.ViewFinder;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionsTest {

	@Rule
	public final TileRig rig = new TileRig();

	@Test
	public void expressionsResolveContextTextsBindingsAndFunctions() throws Exception {
		rig.install("expressions.xml");
		MAFTileContext context = new MAFDefaultTileContext();
		context.getParameters().add(new MAFDefaultParameter("name", "Ann"));
		// Starts the named tile directly with this context instead of the root tile.
		MAFTileActivity activity = rig.start(rig.builder(false), "Expressions", context);
		final View content = activity.findViewById(android.R.id.content);
		TileRig.await(() -> TileRig.texts(content).get(1).startsWith("Chai"));
		// The current year is computed here because the tile shows the year at run time.
		String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		// the time formats may put a narrow no-break space before AM
		assertEquals(String.join("\n", "Hello Ann|Hello Ann|Price", "Chai|Beverages|" + rig.endpoint + "Products(1)", "4|Chai & Ann",
				"true|true|true|true", "true|true", "2013|May 15, 2013|5/15/13, 10:30 AM", year + "|" + year, "\u20ac18.00"),
				String.join("\n", TileRig.texts(content)).replace('\u202f', ' '));
		ImageView image = ViewFinder.first(content, ImageView.class);
		// The image must have been created from the app's icon drawable.
		assertEquals(R.drawable.icon, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
