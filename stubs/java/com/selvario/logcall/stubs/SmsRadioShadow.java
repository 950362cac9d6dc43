package com.selvario.logcall.stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's SMS radio: Robolectric's SmsManager has no subscription, so
 * divideMessage refuses to run. This one answers with the phone's single SIM, subscription 1;
 * ShadowSmsManager then records what is sent. Named in robolectric.properties.
 */
@Implements(SmsManager.class)
public class SmsRadioShadow extends ShadowSmsManager {
	@Implementation
	protected int getSubscriptionId() {
		// Fixed at 1, whereas Android reports the manager's actual subscription id.
		return 1;
	}
}
