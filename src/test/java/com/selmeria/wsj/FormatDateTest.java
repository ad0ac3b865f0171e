/*
 * Checks how FormatDate converts feed date strings to epoch milliseconds, returned as strings, and
 * turns them back into a readable local-time form.
 */
package com.selmeria.wsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

public class FormatDateTest {

	@Test
	public void parsesRfc822AndIsoForms() throws Exception {
		assertEquals("1378202400000", FormatDate.convertToEpoch("Tue, 3 Sep 2013 10:00:00 +0000"));
		// 12:00 at +0200 is the same instant as 10:00 at +0000 above, so both give the same value.
		assertEquals("1378202400000", FormatDate.convertToEpoch("2013-09-03T12:00:00+0200"));
		TimeZone zone = TimeZone.getDefault();
		try {
			// A New York default zone shows that a trailing Z is read as UTC, not as local time;
			// the finally block restores the zone for the other tests.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals("1378202400000", FormatDate.convertToEpoch("2013-09-03T10:00:00Z"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void unparsableOrEmptyDateGivesTheCurrentTime() {
		for (String date : new String[] { "yesterday", "", null }) {
			long before = System.currentTimeMillis();
			// Unparsable, empty and null dates all give the time of the call, which must fall
			// between the clock readings taken around it.
			long epoch = Long.parseLong(FormatDate.convertToEpoch(date));
			assertTrue(epoch >= before && epoch <= System.currentTimeMillis());
		}
	}

	@Test
	public void readableFormHasLowerCaseAmPm() throws Exception {
		// The epoch is built from local 15:05, so the readable form shows 3:05 whatever zone the
		// machine runs in.
		long afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-09-03 15:05:00").getTime();
		assertEquals("Tue, 3 Sep 2013 3:05:00 pm", FormatDate.convertEpochToReadableString(String.valueOf(afternoon)));
	}
}
