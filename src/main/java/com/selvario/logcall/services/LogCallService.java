/*
 * Keeps a database copy of the device call log in step with calls. A phone-state listener
 * registered in onCreate runs addEntries each time the call state turns idle. addEntries copies
 * call-log rows, newest first, into CallDatabase and then broadcasts END_UPDATE_SERVICE. Bound
 * clients reach the service instance through LogCallBinder. dbCall is created in onStart, or on
 * demand by addEntries if a state change arrives first.
 */
package com.selvario.logcall.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.view.ContactsList;

import java.util.Timer;
import java.util.TimerTask;

public class LogCallService extends Service
{
	/**
	 * Intent action for the broadcast sent after a copy pass; the idle handler sends it even when
	 * addEntries stopped early.
	 */
	public static final String END_UPDATE_SERVICE = "com.selvario.logcall.services.END_UPDATE";
	
	private final IBinder binder = new LogCallBinder();

	private CallDatabase dbCall;

	private CallStateListener callStateListener;

	/**
	 * Returned from onBind, so a bound client can call getService and use this service instance
	 * directly.
	 */
	public class LogCallBinder extends Binder
	{
		public LogCallService getService()
		{
			return LogCallService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		// The listener is registered once per service instance, so call-state changes reach it for
		// as long as the service runs; onDestroy removes it.
		tManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent,startId);
		// Replaces any dbCall made earlier, so each start command gets a fresh CallDatabase
		// object.
		dbCall = new CallDatabase(this);
	}
	
	private void addEntries()
	{
		// A call-state event can arrive before onStart, or the service may only be bound, so the
		// database is created here when needed.
		if (dbCall == null)
			dbCall = new CallDatabase(this);
		
		// Rows come newest first, so with the early stop below, a failed insert leaves that row
		// and every older row uncopied.
		Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,null,
				null, CallLog.Calls.DATE + " DESC");
		
		dbCall.open();
		if (c.moveToFirst())
		{
			do
			{
				// stop at the first entry that could not be inserted
				if (dbCall.insertEntry(c) < 0)
				{
					// The cursor and the database are closed on the early exit too, and in that
					// case addEntries sends no END_UPDATE_SERVICE.
					c.close();
					dbCall.close();
					return;
				}
			} while (c.moveToNext());
		} 
		
		c.close();
		dbCall.close();
		
		// Reached only when every row was inserted, including an empty call log where moveToFirst
		// is false.
		sendBroadcast(new Intent(END_UPDATE_SERVICE));
	}
	
	private void waitThenAddEntries()
	{

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one.
		final Handler handler = new Handler();
		
		Timer t = new Timer();
		
		// The Timer thread waits 600 ms, then posts addEntries to the handler's thread, so the
		// database work does not run on the Timer thread.
		t.schedule(new TimerTask()
		{
		  public void run()
		  {
		    handler.post(new Runnable()
			  {
				public void run()
				{
					addEntries();
				}
			  });
		  }
		}, 600);
	}

	private class CallStateListener extends PhoneStateListener
	{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			
			switch (state)
			{
				// Only a change to idle starts a copy pass; the ringing and offhook cases do
				// nothing. The broadcast below is sent whatever addEntries did.
				case TelephonyManager.CALL_STATE_IDLE:
					
					addEntries();
					// The pass has filled the database, so ContactsList's loader may read it.
					ContactsList.wait = false;
					sendBroadcast(new Intent(END_UPDATE_SERVICE));
					break;
				
				case TelephonyManager.CALL_STATE_OFFHOOK:
					break;
					
				case TelephonyManager.CALL_STATE_RINGING:
					break;
			}
		}
	}
}
