/*
 * Robolectric test that MAFLogger's static calls (info, error with a throwable, and log with a
 * level and a location) become entries of the SDM logger. It also checks that the
 * MAFSDMLoggerAdapter's queries, header data, write and cleanUp all act on that same log.
 * entries() reads the whole log back as strings. The log keeps entries from earlier calls, so
 * every check looks only at the newest entries.
 */
package com.sap.maf.utilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.util.Log;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFLoggerTest {

	private static List<String> entries() {
		List<String> lines = new ArrayList<String>();
		// getSDMLoggerAsObject is typed as Object, hence the cast; Collections.list copies the
		// Enumeration of entries into a list, keeping their order.
		for (SDMLogger.LogEntry entry : Collections.list(((SDMLogger) MAFLogger.getSDMLoggerAsObject()).getLogElements())) {
			lines.add(entry.toString());
		}
		return lines;
	}

	@Test
	public void callsReachTheSdmLoggerAndCanBeReadBack() {
		assertTrue(MAFLogger.getLogger() instanceof MAFSDMLoggerAdapter);
		assertTrue(MAFLogger.getLogger().canLog());
		MAFLogger.i("TagA", "hello info");
		MAFLogger.e("TagB", "it failed", new IllegalStateException("boom"));
		MAFLogger.log(Log.WARN, "TagC", "a warning", null, "Here.java:1");
		List<String> lines = entries();
		// Used as the failure message, so a failed check prints the three newest entries.
		String last3 = lines.subList(lines.size() - 3, lines.size()).toString();
		assertTrue(last3, lines.get(lines.size() - 3).endsWith("I/TagA: hello info"));
		assertTrue(last3, lines.get(lines.size() - 2).contains("E/TagB: it failed\njava.lang.IllegalStateException: boom"));
		// A location passed to log is written between the tag and the message.
		assertTrue(last3, lines.get(lines.size() - 1).endsWith("W/TagC: Here.java:1 a warning"));

		// the adapter's other calls, found by reflection on the SDM logger, reach it too
		MAFSDMLoggerAdapter adapter = (MAFSDMLoggerAdapter) MAFLogger.getLogger();
		// Taken before logging, so the time stamp range below covers both new entries.
		long start = System.currentTimeMillis();
		adapter.i("TagL", "with a location", "Here.java:2");
		adapter.w("TagL", new IllegalStateException("bad"));
		Vector<?> newest = adapter.getLogElements(2);
		assertEquals(2, newest.size());
		assertTrue(newest.toString(), newest.get(0).toString().endsWith("I/TagL: Here.java:2 with a location"));
		assertTrue(newest.toString(), newest.get(1).toString().contains("W/TagL: java.lang.IllegalStateException: bad"));
		assertEquals(newest, adapter.getLogElementsByTag("TagL"));
		assertTrue(adapter.getLogElementsByTimeStamp(start, System.currentTimeMillis()).containsAll(newest));
		assertTrue(adapter.getLogElementsByPID(Process.myPid()).containsAll(newest));
		adapter.setHeaderData("Pixel 8", "com.example.app", "1.0", "MAF", "3.0", "alice", "wifi", "WLAN", "127.0.0.1");
		StringWriter out = new StringWriter();
		adapter.write(new BufferedWriter(out));
		assertTrue(out.toString(), out.toString().startsWith("Pixel 8, com.example.app, 1.0, MAF, 3.0, alice, wifi, WLAN, 127.0.0.1\n"));
		assertTrue(out.toString(), out.toString().contains("I/TagL: Here.java:2 with a location\n"));
		adapter.cleanUp(1);
		// cleanUp(1) leaves a single entry, so asking for up to ten entries gives just one.
		assertEquals(1, adapter.getLogElements(10).size());
	}
}
