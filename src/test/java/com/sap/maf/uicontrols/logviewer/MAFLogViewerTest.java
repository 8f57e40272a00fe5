/*
 * Checks that the log viewer shows logged entries and sends them by email. Entries are written to
 * an SDMLogger, or through the static MAFLogger once that source is switched on. They are read
 * back as the text of the list rows. The action-bar item is then clicked to inspect the chooser
 * intent that wraps the mail intent. The rows helper asks the list's adapter for each row view
 * directly, so reading rows needs no layout pass.
 */
package com.sap.maf.uicontrols.logviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.sap.maf.uicontrols.ViewFinder;
import com.sap.maf.uicontrols.view.MAFActionBarItemView;
import com.sap.maf.uicontrols.view.MAFListView;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFLogViewerTest {

	/**
	 * Builds every row from the adapter with a null convertView and reads its text. It assumes
	 * each row view is a TextView, so a different row layout would fail the cast.
	 */
	private static List<String> rows(MAFLogViewer viewer) {
		MAFListView list = (MAFListView) ViewFinder.first(viewer, MAFListView.class);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	@Test
	public void listsTheEntriesNewestFirstAndSendsThemByEmail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDMLogger logger = new SDMLogger();
		logger.i("Sync", "started");
		logger.e("Sync", "server not reachable");
		MAFLogViewer viewer = new MAFLogViewer(activity, logger);
		viewer.setEmail("support@example.com");
		viewer.setTitle("Shop diagnostics");
		activity.setContentView(viewer);
		ViewFinder.withText(viewer, "Shop diagnostics");

		List<String> rows = rows(viewer);
		// There are three rows rather than two because the viewer adds its own initialization
		// entry. That entry is listed first because rows run newest first, so the error sits above
		// the earlier info entry.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("I/LogViewer: Initialization of LogViewer"));
		assertTrue(rows.get(1), rows.get(1).endsWith("E/Sync: server not reachable"));
		assertTrue(rows.get(2), rows.get(2).endsWith("I/Sync: started"));

		// The first action-bar item inside the viewer is the send action. Its click starts a
		// chooser whose EXTRA_INTENT extra carries the mail intent checked below.
		ViewFinder.first(viewer, MAFActionBarItemView.class).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send the log with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Application log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body only has to contain both entries, so their order and any extra lines in it are
		// not checked.
		assertTrue(body, body.contains("I/Sync: started") && body.contains("E/Sync: server not reachable"));
	}

	@Test
	public void showsTheEntriesOfTheMafLogger() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFLogViewer viewer = new MAFLogViewer(activity, new SDMLogger());
		MAFLogger.w("Facade", "written through MAFLogger");
		// The entry was written before the switch, and the row is read straight after it, so
		// switching the source must reload the list at once.
		viewer.setMAFLoggerUsed(true);
		assertTrue(rows(viewer).get(0).endsWith("W/Facade: written through MAFLogger"));
	}
}
