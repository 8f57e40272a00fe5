/*
 * Robolectric test of tile containers from "composites.xml" and two inline layouts: tab, split and
 * nav composites, a toolbar item, the options menu, label styles, a container for another platform
 * and a scrollable tile. The platform's own TabHost runs through the two empty shadow classes, so
 * switching tabs changes the views the test reads. Each click that opens a composite is followed
 * by rig.next, which starts the activity the tile asked for, and the texts of that new screen are
 * compared in view order.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.ViewFinder;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CompositesTest.PlatformTabHost.class, CompositesTest.PlatformTabSpec.class })
public class CompositesTest {

	/** Runs the platform's own TabHost (the default shadows keep tabs of their own). */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	// Paired with PlatformTabHost so tab specs are the platform's as well; both classes are listed
	// in @Config on the test class.
	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}

	@Rule
	public final TileRig rig = new TileRig();

	@Test
	public void tabSplitAndNavCompositesShowTheirTilesWithToolbarMenuAndStyles() throws Exception {
		rig.install("composites.xml");
		MAFTileActivity tabs = rig.start(rig.builder(false));
		View content = tabs.findViewById(android.R.id.content);
		// The tab labels come first, then the toolbar item, then the labels of the first tab's
		// tile.
		assertEquals(Arrays.asList("One", "Two", "", "Tool", "first", "plain"), TileRig.texts(content));
		// The styled label and the plain one must get different text colors from the installed
		// style.
		assertEquals(0xFF0A6ED1, ((TextView) ViewFinder.withText(content, "first")).getCurrentTextColor());
		assertEquals(0xFF32363A, ((TextView) ViewFinder.withText(content, "plain")).getCurrentTextColor());

		TileRig.click(content, "Tool");
		assertEquals("from the toolbar", ShadowToast.getTextOfLatestToast());
		// A RoboMenu stands in for the options menu; onPrepareOptionsMenu fills it from the
		// configuration and must return true so the menu is shown.
		Menu menu = new RoboMenu(tabs);
		assertTrue(tabs.onPrepareOptionsMenu(menu));
		assertEquals("Menu", MAFColorPalette.getInstance().getOptionMenu_flavor());
		assertEquals("Greet", menu.getItem(0).getTitle().toString());
		tabs.onOptionsItemSelected(menu.getItem(0));
		// The menu action is posted to the main looper, so the toast only exists after idling.
		ShadowLooper.idleMainLooper();
		assertEquals("from the menu", ShadowToast.getTextOfLatestToast());

		// Switching to the second tab brings its "split" and "nav" labels into the content that is
		// clicked next.
		ViewFinder.first(content, TabHost.class).setCurrentTab(1);
		TileRig.click(content, "split");
		assertEquals(Arrays.asList("", "Tool", "first", "plain", "second", "split", "nav"),
				TileRig.texts(rig.next(tabs).findViewById(android.R.id.content)));
		// content is still the tab screen, so this click opens the nav composite from there, not
		// from the split screen.
		TileRig.click(content, "nav");
		assertEquals(Arrays.asList("second", "split", "nav"), TileRig.texts(rig.next(tabs).findViewById(android.R.id.content)));
	}

	@Test
	public void aTileContainerForAnotherPlatformIsSkipped() throws Exception {
		// The tab container is marked isRoot but is for iOS, so it is skipped and tile A becomes
		// the root; only "a" may show.
		rig.install("<MAF xmlns=\"http://schemas.sap.com/maf/2012/cfg\">"
				+ "<TileContainer tileContainerId=\"Tabs\" type=\"tab\" platform=\"iOS\"><P pid=\"isRoot\" value=\"true\"/><TileRef ref=\"B\"/></TileContainer>"
				+ "<Tile tileId=\"A\"><P pid=\"isRoot\" value=\"true\"/>"
				+ "<LinearContainer><UIElement type=\"Label\"><P pid=\"text\" value=\"a\"/></UIElement></LinearContainer></Tile>"
				+ "<Tile tileId=\"B\"><LinearContainer><UIElement type=\"Label\"><P pid=\"text\" value=\"b\"/></UIElement></LinearContainer></Tile></MAF>");
		MAFTileActivity activity = rig.start(rig.builder(false));
		assertEquals(Arrays.asList("a"), TileRig.texts(activity.findViewById(android.R.id.content)));
	}

	@Test
	public void aScrollableTileWithAToolbarIsShown() throws Exception {
		// The toolbar item appears before the body, after an empty text, as it does on the tab
		// screen.
		rig.install("<MAF xmlns=\"http://schemas.sap.com/maf/2012/cfg\"><Tile tileId=\"S\">"
				+ "<P pid=\"isRoot\" value=\"true\"/><P pid=\"isScrollable\" value=\"true\"/>"
				+ "<Toolbar><ToolbarItem><P pid=\"text\" value=\"Tool\"/>"
				+ "<Action actionId=\"showToast\"><P pid=\"toastText\" value=\"from the toolbar\"/></Action></ToolbarItem></Toolbar>"
				+ "<LinearContainer><UIElement type=\"Label\"><P pid=\"text\" value=\"body\"/></UIElement></LinearContainer></Tile></MAF>");
		MAFTileActivity activity = rig.start(rig.builder(false));
		assertEquals(Arrays.asList("", "Tool", "body"), TileRig.texts(activity.findViewById(android.R.id.content)));
	}
}
