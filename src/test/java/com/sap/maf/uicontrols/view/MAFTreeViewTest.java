/*
 * Robolectric tests of MAFTreeView over a two-level tree: Shop holds Fruits (with Apple and Pear)
 * and Milk. showTree builds a fresh tree before every test. shown() reads the titles through the
 * list's adapter, and tap() drives the list by item clicks. The tests check drilling down into a
 * node, how leaf clicks are reported, the header's path text and its contrast, going back a level,
 * and adding, selecting and removing items in edit mode.
 */
package com.sap.maf.uicontrols.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.maf.uicontrols.ViewFinder;
import com.sap.maf.uicontrols.data.MAFTreeNode;
import com.sap.maf.uicontrols.data.MAFTreeNodeImpl;
import com.sap.maf.uicontrols.listener.MAFLeafNodeClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFTreeViewTest {

	private MAFTreeNode root;
	private MAFTreeNode fruits;
	private MAFTreeView tree;
	private ListView list;

	@Before
	public void showTree() {
		// setup() runs the activity's start-up calls, so setContentView attaches the tree to a
		// showing activity; the looper idle at the end lets work the view has posted run before
		// any test reads the list.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		fruits = new MAFTreeNodeImpl("Fruits", new ArrayList<MAFTreeNode>(Arrays.<MAFTreeNode> asList(new MAFTreeNodeImpl("Apple"), new MAFTreeNodeImpl("Pear"))));
		root = new MAFTreeNodeImpl("Shop", new ArrayList<MAFTreeNode>(Arrays.<MAFTreeNode> asList(fruits, new MAFTreeNodeImpl("Milk"))));
		tree = new MAFTreeView(activity, root);
		activity.setContentView(tree);
		// Both shown() and tap() read this list, so it has to be found by id 2000 here; if no such
		// view exists it stays null and every test fails on it.
		list = (ListView) tree.findViewById(2000);
		ShadowLooper.idleMainLooper();
	}

	private List<String> shown() {
		// Idling first means anything the tree posted after the last click has run, so the titles
		// reflect the list after that click.
		ShadowLooper.idleMainLooper();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((MAFTreeNode) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private void tap(int position) {
		// The position serves as both position and row id; getChildAt counts only rows on screen,
		// which match positions here because these lists are short and never scrolled.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void drillsDownGoesBackAndReportsLeafClicks() {
		final List<MAFTreeNode> clicked = new ArrayList<MAFTreeNode>();
		root.addLeafClickListener(new MAFLeafNodeClickListener() {
			public void nodeClicked(MAFTreeNode node) {
				clicked.add(node);
			}
		});
		assertEquals(Arrays.asList("Fruits", "Milk"), shown());
		tap(0);
		assertEquals(Arrays.asList("Apple", "Pear"), shown());
		// Tapping a node that has children replaces the list with those children and makes that
		// node the parent node.
		assertSame(fruits, tree.getParentNode());
		// the path on the header's bar can be read: a contrast of at least 4.5 to 1
		TextView path = ViewFinder.first(ViewFinder.first(tree, MAFSpinner.class), TextView.class);
		assertEquals("Fruits", path.getText().toString());
		float text = Color.luminance(path.getCurrentTextColor());
		float bar = Color.luminance(((ColorDrawable) ViewFinder.first(tree, MAFTreeViewHeader.class).getBackground()).getColor());
		// The lighter luminance plus 0.05 is divided by the darker plus 0.05: black on white gives
		// 1.05 / 0.05 = 21, while a grey of luminance 0.2 on white gives 1.05 / 0.25 = 4.2 and
		// would fail.
		assertTrue((Math.max(text, bar) + 0.05f) / (Math.min(text, bar) + 0.05f) >= 4.5f);
		tap(1);
		// Tapping the leaf Pear at row 1 calls the listener added to the root exactly once and
		// leaves the children of Fruits on show.
		assertEquals(1, clicked.size());
		assertEquals("Pear", clicked.get(0).getTitle());
		assertEquals(Arrays.asList("Apple", "Pear"), shown());
		// assertSame: the listener is handed the tree's own node object, the same one
		// findNodeByTitle returns.
		assertSame(clicked.get(0), tree.findNodeByTitle("Pear"));

		tree.findViewById(3).performClick();
		// Clicking view 3 takes the tree back one level, to the root's children.
		assertEquals(Arrays.asList("Fruits", "Milk"), shown());
	}

	@Test
	public void editModeShowsTheLeavesToSelectAddAndRemove() {
		tree.openNode(fruits);
		// openNode shows the children of Fruits without a tap; clicking view 1001 then turns edit
		// mode on and makes view 3000 visible.
		tree.findViewById(1001).performClick();
		assertTrue(tree.isInEditMode());
		assertEquals(View.VISIBLE, tree.findViewById(3000).getVisibility());
		tree.addNewItem(new MAFTreeNodeImpl("Plum"));
		assertEquals(Arrays.asList("Apple", "Pear", "Plum"), shown());
		((MAFTreeNodeItemView) list.getChildAt(2)).findViewById(1).performClick();
		// After the click on view 1 inside Plum's row, the id reported is 2, which is Plum's row
		// index.
		assertEquals(Arrays.asList(2), tree.getSelectedIds());
		assertEquals("Plum", tree.getSelectedNodes().get(0).getTitle());
		tree.removeItem(tree.findNodeByTitle("Apple"));
		// Removing Apple updates the list at once, so Plum moves up to row 1.
		assertEquals(Arrays.asList("Pear", "Plum"), shown());

		tree.findViewById(1002).performClick();
		// Clicking view 1002 ends edit mode and hides view 3000 again; backOneLevel still leads
		// back to the root level afterwards.
		assertFalse(tree.isInEditMode());
		assertEquals(View.GONE, tree.findViewById(3000).getVisibility());
		tree.backOneLevel();
		assertEquals(Arrays.asList("Fruits", "Milk"), shown());
	}
}
