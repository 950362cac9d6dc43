/*
 * Checks how Stats1 merges several outgoing calls of one number on one day into a single row.
 */
package com.selvario.logcall.databases;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Stats1Test {

	@Test
	public void aZeroSecondOutgoingCallKeepsTheDaysAnsweredCount() {
		CallDatabase db = new CallDatabase(RuntimeEnvironment.getApplication()).open();
		Stats1 stats = db.getStats1();
		// Imported newest first: 60 s, 30 s, then the oldest, unanswered.
		for (String duration : new String[] { "60", "30", "0" })
			stats.insertTable("0611111111", "2026-12-10", duration, "2", "Carl");

		Cursor row = stats.getTable(null, null, null);
		row.moveToFirst();
		assertEquals(1, row.getCount());
		// 60 + 30 + 0 = 90 s over three calls; only the two calls with time count as answered.
		assertEquals(Arrays.asList("90", "3", "2"), Arrays.asList(row.getString(row.getColumnIndex("duration")),
				row.getString(row.getColumnIndex("count_out")), row.getString(row.getColumnIndex("count_out_ok"))));
		db.close();
	}
}
