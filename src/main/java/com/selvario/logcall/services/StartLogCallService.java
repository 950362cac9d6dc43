/*
 * Starts LogCallService once the device reports that boot has completed; any other action reaching
 * this receiver is ignored.
 */
package com.selvario.logcall.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartLogCallService extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Intent srv = new Intent(context, LogCallService.class);
			context.startService(srv);
		}
	}
}
