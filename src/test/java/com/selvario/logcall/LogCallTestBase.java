package com.selvario.logcall;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvario.logcall.stubs.CallLogProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Serves the start's sample call log and opens the main screen as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LogCallTestBase {
	protected Application app;

	@Before
	public void serveCallLog() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		LogCallStart.fillCallLog(app.getContentResolver(), "stubs/calls.csv");
	}

	protected LogCallActivity startMain() throws InterruptedException {
		LogCallActivity activity = Robolectric.buildActivity(LogCallActivity.class).setup().get();
		LogCallStart.joinThreadsOf(LogCallActivity.class);
		return activity;
	}

	protected static List<String> rows(LogCallActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(LogCallStart.describeRow(adapter.getView(i, null, lv)));
		return rows;
	}
}
