/*
 * Drives LogCall's main screen on the JVM, from a CSV file to printed list rows, through public
 * static helpers that the test classes reuse. The order in start() matters. The provider must be
 * registered and filled before the activity is built, because the activity imports the log as it
 * starts. Its import threads must then be joined before the queued service is started or the list
 * is read.
 */
package com.selvario.logcall;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.logcall.services.LogCallService;
import com.selvario.logcall.stubs.CallLogProvider;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does Android's part for LogCallActivity under Robolectric. It fills the stand-in call
 * log from a CSV file (number,name,date yyyy-MM-dd HH:mm,duration in s,type; stubs/calls.csv
 * unless -Dcalls names another), creates and resumes LogCallActivity, waits for its import thread,
 * creates the service that the activity asked for, and prints each row of the list as the screen
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCallStart {

	@Test
	public void start() throws Exception {
		// Done first, so no report from any database opened later reaches the output.
		quietCloseGuard();
		// Registers CallLogProvider under the call_log authority that CallLog.Calls.CONTENT_URI
		// uses, so the activity's queries of the call log reach it.
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		fillCallLog(RuntimeEnvironment.getApplication().getContentResolver(),
				System.getProperty("calls", "stubs/calls.csv"));

		// setup() runs create, start, postCreate, resume and visible, so the activity's import
		// begins here.
		LogCallActivity activity = Robolectric.buildActivity(LogCallActivity.class).setup().get();
		// Without this join the adapter could still be empty, or show only part of the log.
		joinThreadsOf(LogCallActivity.class);
		// Robolectric only records startService calls; the service runs only once it is built
		// here.
		startRequestedService(activity);

		ListView lv = (ListView) activity.findViewById(R.id.lv);
		ListAdapter adapter = lv.getAdapter();
		System.out.println("rank | name | number | in | out | missed | total");
		for (int i = 0; i < adapter.getCount(); i++)
			System.out.println(describeRow(adapter.getView(i, null, lv)));
	}

	/** Adds one CallLog.Calls row per CSV line after the header. */
	public static void fillCallLog(ContentResolver resolver, String csvPath)
			throws IOException, ParseException {
		// The path is relative to the working directory, and the reader is closed even when a line
		// fails to parse.
		try (BufferedReader reader = new BufferedReader(new FileReader(csvPath))) {
			// Skips the header. On an empty file this returns null, and the loop then adds
			// nothing.
			reader.readLine();
			for (String line; (line = reader.readLine()) != null; )
				if (!line.trim().isEmpty())
					addCall(resolver, line);
		}
	}

	/** Adds the call of one CSV line to the call log; an empty name is left null. */
	public static void addCall(ContentResolver resolver, String csvLine) throws ParseException {
		// The limit -1 keeps trailing empty fields, so a line with a blank name still has five
		// fields. A line with fewer than five fields throws ArrayIndexOutOfBoundsException; extra
		// fields are ignored.
		String[] f = csvLine.split(",", -1);
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, f[0].trim());
		values.put(CallLog.Calls.CACHED_NAME, f[1].trim().isEmpty() ? null : f[1].trim());
		// The date is parsed in the default time zone, so the stored milliseconds follow
		// TimeZone.getDefault(). A bad date throws ParseException and stops the whole fill.
		values.put(CallLog.Calls.DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(f[2].trim()).getTime());
		values.put(CallLog.Calls.DURATION, Long.parseLong(f[3].trim()));
		// A non-numeric duration or type throws NumberFormatException, which fillCallLog does not
		// catch.
		values.put(CallLog.Calls.TYPE, Integer.parseInt(f[4].trim()));
		resolver.insert(CallLog.Calls.CONTENT_URI, values);
	}

	/** Keeps the output readable: the stand-ins' in-memory databases stay open, which the guard reports. */
	public static void quietCloseGuard() {
		// The reporter is process-wide, so every later CloseGuard report in the run is dropped as
		// well.
		CloseGuard.setReporter(new CloseGuard.Reporter() {
			public void report(String message, Throwable allocationSite) { }
		});
	}

	/** Waits for the threads that an instance of owner started, then runs what they posted. */
	public static void joinThreadsOf(Class<?> owner) throws InterruptedException {
		// Only live threads are listed. Only those whose class is nested in owner match, for
		// example an anonymous Thread subclass named owner$1; a plain Thread running a Runnable
		// does not. Each join waits at most 10 s, and a thread still running after that is left
		// alone.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(owner.getName() + "$"))
				t.join(10000);
		// Work the threads posted to the paused main looper runs only when the looper is idled
		// here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates LogCallService for the start request that the activity made, as Android would. */
	public static void startRequestedService(LogCallActivity activity) {
		// Takes and removes the oldest start request that the activity recorded.
		Intent intent = shadowOf(activity).getNextStartedService();
		// Flags 0 and start id 1 make this a first, ordinary start.
		Robolectric.buildService(LogCallService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One row of the main list as the screen shows it: rank, name, number, in, out, missed, total. */
	public static String describeRow(View row) {
		// Same order as the header in start(). Because each cell is trimmed, an empty cell leaves
		// two spaces between the bars, as the summary row's blank rank and number show.
		int[] ids = { R.id.positionLV, R.id.nomLV, R.id.numLV, R.id.recu_val, R.id.emis_val,
				R.id.miss_val, R.id.total_val };
		List<String> cells = new ArrayList<String>();
		for (int id : ids)
			cells.add(((TextView) row.findViewById(id)).getText().toString().trim());
		return String.join(" | ", cells);
	}
}
