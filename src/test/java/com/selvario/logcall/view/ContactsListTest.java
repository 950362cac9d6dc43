/*
 * Tests ContactsList, whose loader threads wait for the service's pass before filling the list.
 * The test lets the loaders start and block, and checks that the list is still empty. It then runs
 * the service that the screen requested, joins the loaders and reads the rows. Finally it taps a
 * row and checks the pie screen that opens.
 */
package com.selvario.logcall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.logcall.GrapheActivity;
import com.selvario.logcall.LogCallTestBase;
import com.selvario.logcall.R;
import com.selvario.logcall.services.LogCallService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsListTest extends LogCallTestBase {

	/**
	 * Matches by thread name, so any live thread with that name counts.
	 */
	private static List<Thread> loaders() {
		List<Thread> loaders = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("viewContactBackground"))
				loaders.add(t);
		return loaders;
	}

	@Test
	public void listsTheContactsOnceTheServicesPassEndsAndATapOpensTheirPies() throws Exception {
		ContactsList screen = Robolectric.buildActivity(ContactsList.class).setup().get();
		// onStart and onResume each start a loader, which waits for the service's pass.
		for (int i = 0; i < 250 && (loaders().size() < 2 || !ContactsList.wait); i++)
			Thread.sleep(20);
		// The extra 300 ms gives the loaders time to reach their wait; an empty list then shows
		// they did not fill it early.
		Thread.sleep(300);
		ListView list = screen.getListView();
		assertEquals(0, list.getCount());

		Intent start = shadowOf(screen).getNextStartedService();
		// Starting the service lets the loaders go on. They are joined for up to 10 s each, and
		// idling then runs what they posted.
		Robolectric.buildService(LogCallService.class, start).create().startCommand(0, 1);
		for (Thread loader : loaders())
			loader.join(10000);
		idle();

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			// Line breaks and padding between the name and the number are collapsed to single
			// spaces.
			titles.add(((TextView) row.getChildAt(0)).getText().toString().replaceAll("\\s+", " ").trim());
		}
		assertEquals(Arrays.asList("TOTAL", "Alice Martin 0612345678", "No name 0145678900",
				"Bruno Petit 0698765432", "Chloe Durand 0655443322", "Denis Moreau 0677889900",
				"Unknown caller No number"), titles);

		// Row 0 is TOTAL, so position 1 is Alice.
		list.performItemClick(null, 1, 1);
		Intent tap = shadowOf(screen).getNextStartedActivity();
		GrapheActivity pies = Robolectric.buildActivity(GrapheActivity.class, tap).setup().get();
		assertEquals("Alice Martin\n0612345678", ((TextView) pies.findViewById(R.id.txtView)).getText().toString());
		for (int pie : new int[] { R.id.graphe_view, R.id.graphe_view2 })
			assertTrue(drawnTexts(pies.findViewById(pie)).containsAll(Arrays.asList("Incoming calls", "Outgoing calls")));
	}
}
