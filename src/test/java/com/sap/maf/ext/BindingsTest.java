/*
 * Robolectric test of data bindings and application hooks: it installs "bindings.xml", sets the
 * core's tile, UI element and generic BO hooks, opens the second supplier from the root list, and
 * checks the texts, the hook calls and two actions. Each hook is a dynamic proxy that logs its
 * call into calls and gives back defaultAnswer, except for "Chart" elements, which the UI element
 * hook builds itself. Errors reach rig.errors, which TileRig requires to be empty once the test
 * ends, so the expected error is cleared before then.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.maf.ext.api.MAFApplicationGenericBOListener;
import com.sap.maf.ext.api.MAFApplicationTileCreator;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.uicontrols.ViewFinder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

	@Rule
	public final TileRig rig = new TileRig();
	/**
	 * Each entry is the hook method's name, then its first argument if that is a String, then for
	 * GenericBO methods the first argument's simple class name without "MAFDefault", so a
	 * MAFDefaultBusinessQuery argument is logged as "BusinessQuery".
	 */
	private final List<String> calls = new ArrayList<String>();

	/** An application hook that records its calls and leaves the work to the core, except for "Chart" elements. */
	@SuppressWarnings("unchecked")
	private <T> T hook(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			// A null first argument gives an empty request name rather than failing on getClass.
			String request = args[0] == null ? "" : args[0].getClass().getSimpleName().replace("MAFDefault", "");
			calls.add(name + (args[0] instanceof String ? " " + args[0] : "") + (name.contains("GenericBO") ? " " + request : ""));
			if (name.equals("beforeCreateUIElement")) {
				// Answers true only when the third argument is "Chart"; the expected calls show
				// that createUIElement and afterCreateUIElement then follow for that element.
				return "Chart".equals(args[2]);
			}
			if (name.equals("createUIElement")) {
				// The first argument is cast to MAFActivityState for the activity that owns the
				// new view, and the seventh argument is read as the element's parameter list, from
				// which "caption" is taken.
				TextView chart = new TextView(((com.sap.maf.ext.api.MAFActivityState) args[0]).getActivity());
				chart.setText("chart of " + MAFParameter.Util.getParameterValue((List<MAFParameter>) args[6], "caption"));
				return chart;
			}
			return defaultAnswer(method, args);
		});
	}

	/**
	 * Fallback for every other hook method: boolean methods return false, "after" methods that
	 * return a value hand back their first argument unchanged, and all others return null; for
	 * example afterGetGenericBOList returns the list it was given.
	 */
	private static Object defaultAnswer(Method method, Object[] args) {
		if (method.getReturnType() == boolean.class) {
			return false;
		}
		return method.getName().startsWith("after") && method.getReturnType() != void.class ? args[0] : null;
	}

	@Test
	public void everyBindingTypeReadsTheDataServiceAndTheApplicationHooksAreCalled() throws Exception {
		rig.install("bindings.xml");
		MAFCoreBuilder builder = rig.builder(false);
		builder.setApplicationTileCreator(hook(MAFApplicationTileCreator.class));
		builder.setApplicationUIElementCreator(hook(MAFApplicationUIElementCreator.class));
		builder.setApplicationGenericBOListener(hook(MAFApplicationGenericBOListener.class));
		MAFTileActivity suppliers = rig.start(builder);
		// the tile's view is built again once its data is in, so the list is looked up each time
		final View decor = suppliers.getWindow().getDecorView();
		// Waits for two rows because the suppliers arrive on a worker thread.
		TileRig.await(() -> ViewFinder.first(decor, ListView.class).getChildCount() == 2);
		ListView list = ViewFinder.first(decor, ListView.class);
		// Clicking position 1 (the second row) makes the tile ask for the Supplier tile; rig.next
		// then starts that activity from the intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		final View supplier = rig.next(suppliers).findViewById(android.R.id.content);
		// the first view shows only the data at hand; the rest shows when the view is built again
		TileRig.await(() -> TileRig.texts(supplier).get(0).startsWith("Tokyo") && TileRig.texts(supplier).get(1).startsWith("1 ")
				&& TileRig.texts(supplier).get(2).startsWith("1 "));
		// The full text list in view order: the detail, the relation and query bindings, the
		// transient BO's text, the hook-built chart, and the labels of the two action elements.
		assertEquals(Arrays.asList("Tokyo Traders, Tokyo", "1 supplied, first Mishi Kobe Niku", "1 meat: Mishi Kobe Niku", "new Konbu",
				"chart of (03) 3555-5011", "save supplied", "unknown"), TileRig.texts(supplier));
		// containsAll rather than equals, because rebuilding the view can repeat hooks; neither
		// order nor count is checked.
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("beforeCreateTile Suppliers", "beforeCreateTile Supplier",
				"afterCreateTile", "beforeGetGenericBOList BusinessCollection", "beforeGetGenericBO BusinessDetail",
				"beforeGetGenericBOList BusinessRelation", "beforeGetGenericBOList BusinessQuery", "afterGetGenericBOList BusinessQuery",
				"beforeCreateTransientBO Products", "beforeCreateUIElement", "createUIElement", "afterCreateUIElement")));
		assertTrue(rig.errors.isEmpty());

		// a product reached through the relation is saved as a product
		TileRig.click(supplier, "save supplied");
		// Polls the data service itself until the saved product shows the new price.
		TileRig.await(() -> rig.read("Products(4)").contains("99.00</d:Price>"));

		// Clicking "unknown" must report exactly one error whose message names the action it could
		// not run.
		TileRig.click(supplier, "unknown");
		assertEquals(1, rig.errors.size());
		assertEquals("Unknown action: dialogRefresh", rig.errors.get(0).getMessage());
		// Cleared so the rule's after() check, which needs an empty error list, does not fail the
		// test.
		rig.errors.clear();
	}
}
