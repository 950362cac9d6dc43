/*
 * Gives every test class that extends it the same setup as LogCallStart. Before each test, it
 * silences CloseGuard and fills the call log from stubs/calls.csv. startMain builds the main
 * screen, joins its import threads, and keeps the controller in mainScreen for lifecycle calls.
 * rows, drawnTexts and idle read screens back for assertions.
 */
package com.selvario.logcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvario.logcall.stubs.CallLogProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** Serves the start's sample call log and opens the main screen as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LogCallTestBase {
	protected Application app;
	/**
	 * Null until startMain runs; tests use it to pause, resume or destroy the screen.
	 */
	protected ActivityController<LogCallActivity> mainScreen;

	@Before
	public void serveCallLog() throws Exception {
		LogCallStart.quietCloseGuard();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		// The path is relative to the working directory.
		LogCallStart.fillCallLog(app.getContentResolver(), "stubs/calls.csv");
	}

	protected LogCallActivity startMain() throws InterruptedException {
		mainScreen = Robolectric.buildActivity(LogCallActivity.class).setup();
		LogCallStart.joinThreadsOf(LogCallActivity.class);
		return mainScreen.get();
	}

	protected static List<String> rows(LogCallActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(LogCallStart.describeRow(adapter.getView(i, null, lv)));
		return rows;
	}

	/** Draws the view as the screen would, and returns the texts drawn, in order. */
	protected static List<String> drawnTexts(View view) {
		// Fails if the view has no size yet, because createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Robolectric's legacy canvas shadow records each drawText call, and that record is read
		// back here.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.add(drawn.getDrawnTextEvent(i).text);
		return texts;
	}

	protected static void idle() {
		// Runs every task posted to the paused main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
