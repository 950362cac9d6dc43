/*
 * Tests LogCallService. When the phone goes off hook and back to idle, the service copies the call
 * log and broadcasts END_UPDATE_SERVICE, and the main screen then rebuilds its list. A boot
 * broadcast starts the service. Telephony is driven through ShadowTelephonyManager, and idle()
 * lets the posted work run.
 */
package com.selvario.logcall.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selvario.logcall.LogCallActivity;
import com.selvario.logcall.LogCallStart;
import com.selvario.logcall.LogCallTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogCallServiceTest extends LogCallTestBase {

	@Test
	public void aCallThatEndsIsCopiedAndTheMainListRebuilt() throws Exception {
		LogCallActivity main = startMain();
		// The service exists only once it is built here; without it nothing reacts to the call
		// state below.
		LogCallStart.startRequestedService(main);

		LogCallStart.addCall(app.getContentResolver(), "0633000000,Gina Lopez,2026-12-08 09:00,1200,2");
		TelephonyManager phone = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		// Off hook followed by idle marks the end of a call. The new call is already in the log,
		// so the copy finds it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();

		// 1200 s outgoing is 0:20:00, the largest total, so Gina comes first after the summary.
		assertEquals("1 | Gina Lopez | 0633000000 | 0:00:00 | 0:20:00 | 0 | 0:20:00", rows(main).get(1));
	}

	@Test
	public void aServiceCreatedAgainAfterItsDestroyCopiesOncePerCallEnd() throws Exception {
		Intent start = new Intent(app, LogCallService.class);
		// The first instance is created and then destroyed. If it still reacted to the call state,
		// a second broadcast would be counted.
		Robolectric.buildService(LogCallService.class, start).create().destroy();
		Robolectric.buildService(LogCallService.class, start).create();
		LogCallStart.addCall(app.getContentResolver(), "0633000000,Gina Lopez,2026-12-08 09:00,1200,2");
		int before = endUpdates();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertEquals(before + 1, endUpdates());
	}

	private int endUpdates() {
		int count = 0;
		// Robolectric keeps every broadcast sent during the test, so the count is compared before
		// and after the call.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (LogCallService.END_UPDATE_SERVICE.equals(sent.getAction()))
				count++;
		return count;
	}

	@Test
	public void bootCompletedStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The receiver of the boot broadcast records a start of the service, which is read back
		// here.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogCallService.class.getName(), started.getComponent().getClassName());
	}
}
