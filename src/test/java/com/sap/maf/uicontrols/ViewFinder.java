/*
 * Test helpers that walk a view tree recursively. find collects matches in pre-order, and first
 * and withText are built on it, so all three see views in the same order.
 */
package com.sap.maf.uicontrols;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Looks views up in a tree the way a user sees them: by type or by the text they show. */
public class ViewFinder {

	/** Every view of the given type under root, depth first. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself is checked first, so a root of the wanted type is always the first
		// entry.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The first view of the given type under root, depth first; null when there is none. */
	public static <T extends View> T first(View root, Class<T> type) {
		List<T> found = find(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first text view under root that shows text; fails when there is none. */
	public static TextView withText(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			// Matches the whole shown text exactly, not a substring, after converting it to a
			// String.
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no view shows " + text);
	}
}
