package com.selvario.logcall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LogCallActivityTest extends LogCallTestBase {

	@Test
	public void importsTheCallLogAndListsContactsByTotalDuration() throws Exception {
		assertEquals(Arrays.asList(
				" | Summary |  | 0:03:55 | 0:06:00 | 3 | 0:09:55",
				"1 | Alice Martin | 0612345678 | 0:03:10 | 0:05:00 | 1 | 0:08:10",
				"2 | No name | 0145678900 | 0:00:00 | 0:01:00 | 0 | 0:01:00",
				"3 | Bruno Petit | 0698765432 | 0:00:45 | 0:00:00 | 1 | 0:00:45",
				"4 | Unknown caller | No number | 0:00:00 | 0:00:00 | 1 | 0:00:00"),
				rows(startMain()));
	}
}
