package com.sap.maf.utilities.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFLoggerTest {

	private static List<String> entries() {
		List<String> lines = new ArrayList<String>();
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
		MAFLogger.log(5, "TagC", "a warning", null, "Here.java:1");
		List<String> lines = entries();
		String last3 = lines.subList(lines.size() - 3, lines.size()).toString();
		assertTrue(last3, lines.get(lines.size() - 3).endsWith("I/TagA: hello info"));
		assertTrue(last3, lines.get(lines.size() - 2).contains("E/TagB: it failed\njava.lang.IllegalStateException: boom"));
		assertTrue(last3, lines.get(lines.size() - 1).endsWith("W/TagC: Here.java:1 a warning"));
	}
}
