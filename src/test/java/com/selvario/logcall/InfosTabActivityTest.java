/*
 * Tests the details screen that a tap on the main list opens, across its statistics, curve and
 * calls tabs. openDetails builds the main screen from the base class's sample log and taps the
 * named row. It then builds InfosTabActivity from the intent that the tap queued, and keeps the
 * controller in detailsScreen so a test can drive the lifecycle. The tab tests switch tabs on the
 * TabHost directly, then read the views or what they draw.
 */
package com.selvario.logcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvario.logcall.graphics.Point;
import com.selvario.logcall.view.CourbeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfosTabActivityTest extends LogCallTestBase {
	/**
	 * Set by openDetails; null until a test calls it.
	 */
	private ActivityController<InfosTabActivity> detailsScreen;

	/** Taps the main list's row of that name, and opens the screen that the tap asked for. */
	private InfosTabActivity openDetails(String name) throws Exception {
		LogCallActivity main = startMain();
		List<String> rows = rows(main);
		int position = 0;
		// Column 1 of describeRow's text is the name. A name that is not in the list runs past the
		// end and throws IndexOutOfBoundsException.
		while (!rows.get(position).split(" \\| ")[1].equals(name))
			position++;
		((ListView) main.findViewById(R.id.lv)).performItemClick(null, position, position);
		// Under Robolectric the tap only queues the intent; the activity is built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		detailsScreen = Robolectric.buildActivity(InfosTabActivity.class, intent).setup();
		return detailsScreen.get();
	}

	private static Bitmap drawn(View view) {
		// The view must already be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scans rows 0 to maxY-1 for an exact ARGB match, so an anti-aliased or translucent pixel of a
	 * similar hue does not count.
	 */
	private static boolean hasColor(Bitmap bitmap, int color, int maxY) {
		for (int y = 0; y < maxY; y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (bitmap.getPixel(x, y) == color)
					return true;
		return false;
	}

	/** Robolectric's TabHost keeps its tabs to itself, with no indicator views to tap. */
	private static void openTab(InfosTabActivity details, int index) {
		((TabHost) details.findViewById(R.id.tabhost)).setCurrentTab(index);
		idle();
	}

	private static List<String> calls(InfosTabActivity details) {
		ListView list = (ListView) details.findViewById(R.id.listLogDetails);
		ListAdapter adapter = list.getAdapter();
		List<String> calls = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// The resource id that the icon was loaded from gives the call type. Any icon other
			// than the incoming and outgoing ones is reported as missed.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgTypeLogDetails)).getDrawable())
					.getCreatedFromResId();
			String type = icon == android.R.drawable.sym_call_incoming ? "in"
					: icon == android.R.drawable.sym_call_outgoing ? "out" : "missed";
			calls.add(type + " " + text(row, R.id.dateLogDetails) + " " + text(row, R.id.hourLogDetails)
					+ " " + text(row, R.id.durationLogDetails));
		}
		return calls;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the pie for real
	public void statisticsTabShowsTheContactsFiguresAndDrawsThePie() throws Exception {
		InfosTabActivity details = openDetails("Alice Martin");
		View screen = details.getWindow().getDecorView();
		int[] ids = { R.id.nomTabHost, R.id.numTabHost, R.id.since_val, R.id.total_in_val,
				R.id.total_out_val, R.id.total_duration_val, R.id.income_calls_val,
				R.id.income_calls_missed_val, R.id.outgone_calls_val, R.id.outgone_calls_hooked_val,
				R.id.duration_in_val, R.id.duration_out_val, R.id.duration_call_val,
				R.id.contact_represents2_val, R.id.contact_represents3_val, R.id.contact_represents4_val };
		List<String> shown = new ArrayList<String>();
		for (int id : ids)
			shown.add(text(screen, id));
		// These follow from the sample log. Alice's 490 s over three answered calls averages 163
		// s, shown as 0:02:43. Her 190 s incoming over two calls gives 0:01:35. The three
		// percentages are 490 of the summary's 630 s, 300 of its 375 s outgoing, and 190 of its
		// 255 s incoming. Several of these texts end in a newline, as the screen holds them.
		assertEquals(Arrays.asList("Alice Martin", "0612345678", "2026-12-01\n", "0:03:10", "0:05:00",
				"0:08:10\n", "2", "1", "1", "1\n", "0:01:35", "0:05:00", "0:02:43\n", "77.78% ",
				"80.0% ", "74.51% "), shown);

		View pie = details.findViewById(R.id.camembert_view);
		Bitmap drawn = drawn(pie);
		// The slices lie in the upper half, above the legend: incoming first, then outgoing.
		assertTrue(hasColor(drawn, Color.rgb(0xFF, 0xD7, 0x00), pie.getHeight() / 2));
		// Color.rgb sets alpha to 0xFF, so only opaque slice pixels match.
		assertTrue(hasColor(drawn, Color.rgb(0xFF, 0x6A, 0x6A), pie.getHeight() / 2));
	}

	@Test
	public void curveTabPlotsTheIncomingAndOutgoingSeries() throws Exception {
		InfosTabActivity details = openDetails("Alice Martin");
		// Leaving the screen and coming back plots each call once.
		detailsScreen.pause().stop().restart().resume();
		// Index 1 is the curve tab, and index 2 the calls list.
		openTab(details, 1);

		CourbeView curve = (CourbeView) details.findViewById(R.id.courbe_view);
		List<String> points = new ArrayList<String>();
		for (Point p : curve.getListePoint())
			points.add((int) p.getValX() + ":" + (int) p.getValY());
		// The rows of the contact's days, newest first; the missed call advances the position.
		assertEquals(Arrays.asList("1:65", "3:300", "4:125"), points);

		List<String> texts = drawnTexts(curve);
		// Start, middle and end dates under the axis, then the two series' legends.
		assertTrue(texts.containsAll(Arrays.asList("2026-12-04", "2026-12-02", "2026-12-01",
				"Incoming calls", "Outgoing calls")));
	}

	@Test
	public void callsTabListsEachCallNewestFirstAndTheMenuFiltersThem() throws Exception {
		InfosTabActivity details = openDetails("Alice Martin");
		openTab(details, 2);
		// The calls tab fills its list on a thread of InfosTabActivity. Joining that thread and
		// idling the looper lets the rows appear before they are read.
		LogCallStart.joinThreadsOf(InfosTabActivity.class);

		List<String> all = Arrays.asList("in 2026-12-04 19:20 0:01:05", "missed 2026-12-03 08:05 0:00:00",
				"out 2026-12-02 18:40 0:05:00", "in 2026-12-01 09:15 0:02:05");
		// Each entry is the type, date, hour and duration, as calls() builds them.
		assertEquals(all, calls(details));

		shadowOf(details).clickMenuItem(R.id.inFilter);
		assertEquals(Arrays.asList(all.get(0), all.get(3)), calls(details));
		// Each filter replaces the previous one rather than narrowing it further, as the
		// outgoing-only result after the incoming filter shows.
		shadowOf(details).clickMenuItem(R.id.outFilter);
		assertEquals(Arrays.asList(all.get(2)), calls(details));
		shadowOf(details).clickMenuItem(R.id.missedFilter);
		assertEquals(Arrays.asList(all.get(1)), calls(details));
		shadowOf(details).clickMenuItem(R.id.allFilter);
		assertEquals(all, calls(details));
	}

	@Test
	public void summaryRowOpensTheStatisticsTabAlone() throws Exception {
		// Only the "one" tab exists for the Summary row, and its total is the whole log's 630 s.
		InfosTabActivity details = openDetails("Summary");
		ShadowTabHost tabs = shadowOf((TabHost) details.findViewById(R.id.tabhost));
		assertNotNull(tabs.getSpecByTag("one"));
		assertNull(tabs.getSpecByTag("two"));
		assertNull(tabs.getSpecByTag("three"));
		assertEquals("0:10:30\n", text(details.getWindow().getDecorView(), R.id.total_duration_val));
	}
}
