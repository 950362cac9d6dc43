/*
 * Checks that Utils.writeSettings and readSettings give back exactly what was written under the
 * same name, for a short value and for a 350-character one.
 */
package com.selvario.logcall.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void settingsReadBackAsWrittenWhateverTheirLength() {
		Context context = RuntimeEnvironment.getApplication();
		StringBuilder longer = new StringBuilder();
		// Forty "keyN=on;" entries: ten of 8 characters and thirty of 9, 350 characters in all.
		for (int i = 0; i < 40; i++)
			longer.append("key").append(i).append("=on;");
		for (String configs : new String[] { "lastID=12", longer.toString() }) {
			Utils.writeSettings(context, configs, "settings");
			// The long value is written after the short one, so this also shows that nothing of
			// the earlier, shorter value remains.
			assertEquals(configs, Utils.readSettings(context, "settings"));
		}
	}
}
