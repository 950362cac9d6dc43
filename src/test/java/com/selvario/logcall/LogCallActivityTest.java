/*
 * Tests the main screen on the base class's sample log: the ranked list with its summary row, the
 * text filter, the options menu and the long-press menu. Each test starts the screen with
 * startMain and acts through Robolectric shadows. It idles the main looper so that posted work
 * runs, then reads the list back through rows(). The constants are rows in describeRow's format,
 * so a change to the sample CSV or to the row layout affects several tests at once.
 */
package com.selvario.logcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.services.LogCallService;
import com.selvario.logcall.stubs.ContactsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TimeZone;

public class LogCallActivityTest extends LogCallTestBase {

	/**
	 * The summary row has no rank and no number. Its in, out and total are the sums over all
	 * contacts: 255 s, 375 s and 630 s.
	 */
	private static final String SUMMARY = " | Summary |  | 0:04:15 | 0:06:15 | 3 | 0:10:30";
	/**
	 * The total is in plus out: 0:03:10 and 0:05:00 give 0:08:10. Missed calls add no time.
	 */
	private static final String ALICE = "1 | Alice Martin | 0612345678 | 0:03:10 | 0:05:00 | 1 | 0:08:10";
	private static final String NO_NAME = "2 | No name | 0145678900 | 0:00:00 | 0:01:00 | 0 | 0:01:00";
	private static final String BRUNO = "3 | Bruno Petit | 0698765432 | 0:00:45 | 0:00:00 | 1 | 0:00:45";

	private static void menu(LogCallActivity main, int itemId) {
		shadowOf(main).clickMenuItem(itemId);
		// Runs what the menu handler posted, so a dialog or intent it produced can be read right
		// after.
		idle();
	}

	/** Long-presses the shown row of that name and picks the item at that place in the menu. */
	private static void longPress(LogCallActivity main, String name, int item) {
		ListView lv = (ListView) main.findViewById(R.id.lv);
		int child = 0;
		// Searches only the child views that the ListView has laid out, so the row must be on
		// screen. A name that is not shown ends in a NullPointerException once getChildAt runs
		// past the last child.
		while (!((TextView) lv.getChildAt(child).findViewById(R.id.nomLV)).getText().toString().equals(name))
			child++;
		lv.getChildAt(child).performLongClick();
		idle();
		// The index follows the menu's order, which these tests use as 0 delete, 1 call and 2 send
		// SMS.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void importsTheCallLogAndListsContactsByTotalDuration() throws Exception {
		// In a zone half an hour off UTC, the durations keep their minutes.
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is UTC+5:30. The old default is restored in finally, so later tests in the
		// same JVM see the usual zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// The summary comes first, then contacts by descending total. The contact without a
			// name is shown as No name with its number; the one without a number shows No number.
			assertEquals(Arrays.asList(SUMMARY, ALICE, NO_NAME, BRUNO,
					"4 | Chloe Durand | 0655443322 | 0:00:20 | 0:00:00 | 0 | 0:00:20",
					"5 | Denis Moreau | 0677889900 | 0:00:00 | 0:00:15 | 0 | 0:00:15",
					"6 | Unknown caller | No number | 0:00:00 | 0:00:00 | 1 | 0:00:00"),
					rows(startMain()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void filterNarrowsTheListIgnoringCaseAndClearingItBringsEveryRowBack() throws Exception {
		LogCallActivity main = startMain();
		EditText filter = (EditText) main.findViewById(R.id.editFiltre);
		// The first tap gives the field back the input type that the screen held off at start.
		filter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotEquals(InputType.TYPE_NULL, filter.getInputType());

		filter.setText("aLIce");
		// A filtered row shows no rank and the summary row is hidden, so the expected text is
		// ALICE with its leading 1 removed.
		assertEquals(Arrays.asList(ALICE.replaceFirst("1", "")), rows(main));
		filter.setText("0698");
		// A digit string matches numbers as well as names.
		assertEquals(1, rows(main).size());
		assertTrue(rows(main).get(0).contains("Bruno Petit"));
		filter.setText("nobody");
		assertEquals(0, rows(main).size());
		filter.setText("");
		// Clearing the filter restores all seven rows, summary included.
		assertEquals(7, rows(main).size());
	}

	@Test
	public void distributionShowsTheFirstFiveRowsAsSharesOfAllCallTime() throws Exception {
		LogCallActivity main = startMain();
		menu(main, R.id.distrib);
		// The menu item only queues the GrapheDistributionActivity intent; the activity is built
		// from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		GrapheDistributionActivity graph = Robolectric.buildActivity(GrapheDistributionActivity.class, intent)
				.setup().get();

		assertEquals("Share of all call time", ((TextView) graph.findViewById(R.id.txtView)).getText().toString());
		// Each label is drawn twice: Camembert draws once as it is built, then again on onDraw.
		LinkedHashSet<String> labels = new LinkedHashSet<String>(drawnTexts(graph.findViewById(R.id.graphe_view)));
		// The summary is no slice; the number stands for the contact with no name; Denis, sixth
		// row, is among the others.
		assertEquals(Arrays.asList("Alice Martin (77.78%)", "0145678900 (9.52%)", "Bruno Petit (7.14%)",
				"Chloe Durand (3.17%)", "Others (2.39%)"), new ArrayList<String>(labels));
	}

	@Test
	public void synchronizeImportsNewCallsBehindItsDialogAndSoDoesComingBack() throws Exception {
		LogCallActivity main = startMain();
		LogCallStart.addCall(app.getContentResolver(), "0611000000,Eve Blanc,2026-12-06 10:00,600,1");
		// Holds whatever dialog was shown before the menu click, if any, so that the new one can
		// be told apart.
		Dialog atStart = ShadowDialog.getLatestDialog();
		shadowOf(main).clickMenuItem(R.id.synchro);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotSame(atStart, progress);
		// The import thread dismisses it through the main looper, which has not run yet.
		assertTrue(progress.isShowing());
		LogCallStart.joinThreadsOf(LogCallActivity.class);
		assertFalse(progress.isShowing());
		// Eve's 600 s incoming call is now the largest total, so she comes first at index 1, after
		// the summary.
		assertEquals("1 | Eve Blanc | 0611000000 | 0:10:00 | 0:00:00 | 0 | 0:10:00", rows(main).get(1));

		LogCallStart.addCall(app.getContentResolver(), "0622000000,Fanny Roux,2026-12-07 10:00,900,2");
		// Coming back imports the new outgoing call as well. The latest dialog staying the same
		// shows that no new progress dialog was shown for it.
		mainScreen.pause().resume();
		assertEquals("1 | Fanny Roux | 0622000000 | 0:00:00 | 0:15:00 | 0 | 0:15:00", rows(main).get(1));
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void comingBackKeepsOneListReceiverUntilTheScreenIsDestroyed() throws Exception {
		startMain();
		Intent endUpdate = new Intent(LogCallService.END_UPDATE_SERVICE);
		mainScreen.pause().stop().restart().resume();
		// Robolectric counts every registered receiver whose filter matches the action, so a
		// receiver registered again on restart would raise this count.
		assertEquals(1, shadowOf(app).getReceiversForIntent(endUpdate).size());
		mainScreen.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getReceiversForIntent(endUpdate).size());
	}

	@Test
	public void resetAsksFirstThenEmptiesTheTablesAndTheList() throws Exception {
		LogCallActivity main = startMain();
		menu(main, R.id.reinit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all the statistics gathered so far?", shadowOf(confirm).getMessage().toString());
		// Nothing is deleted until the positive button is pressed; idling then runs what the click
		// posted.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, rows(main).size());
		// Opens its own connection, to read the tables directly rather than through the screen.
		CallDatabase db = new CallDatabase(app).open();
		assertEquals(0, db.getAllEntries().getCount());
		assertEquals(0, db.getStats1(null, null, null).getCount());
		db.close();
		assertEquals("All statistics were deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		LogCallActivity main = startMain();
		menu(main, R.id.about);
		assertEquals("LogCall\n\nVersion 1.0\nRelease date: not set\n\nMail: not set",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressDeleteRemovesTheContact() throws Exception {
		LogCallActivity main = startMain();
		longPress(main, "Alice Martin", 0);
		// Six rows remain: the summary and five contacts.
		assertEquals(6, rows(main).size());
		assertFalse(rows(main).toString().contains("Alice"));
		assertEquals("Alice Martin (0612345678) was deleted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressCallDialsTheNumber() throws Exception {
		LogCallActivity main = startMain();
		longPress(main, "Alice Martin", 1);
		Intent call = shadowOf(main).getNextStartedActivity();
		// ACTION_CALL places the call at once, unlike ACTION_DIAL, which only opens the dialer
		// with the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0612345678"), call.getData());
	}

	@Test
	public void longPressSendSmsOpensTheDialogThatCompletesAndSends() throws Exception {
		// Registers ContactsProvider under the contacts authority of Contacts.People.CONTENT_URI,
		// so the recipient field has two people to offer.
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		for (String[] person : new String[][] { { "Alice Martin", "0612345678" }, { "Bruno Petit", "0698765432" } }) {
			ContentValues values = new ContentValues();
			values.put(Contacts.People.NAME, person[0]);
			values.put(Contacts.People.NUMBER, person[1]);
			app.getContentResolver().insert(Contacts.People.CONTENT_URI, values);
		}
		LogCallActivity main = startMain();
		longPress(main, "Alice Martin", 2);
		Dialog sms = ShadowDialog.getLatestDialog();
		MultiAutoCompleteTextView to = (MultiAutoCompleteTextView) sms.findViewById(R.id.numero);
		EditText text = (EditText) sms.findViewById(R.id.contenu);
		// The dialog opens with the long-pressed contact as "name (number)", and with a text of
		// that contact's figures.
		assertEquals("Alice Martin (0612345678)", to.getText().toString());
		assertTrue(text.getText().toString().startsWith("Since\n  2026-12-01\n\n\nTotal incoming\t:\t0:03:10\n"));
		// Send and Cancel keep their height below the long text, inside the dialog's window.
		int windowHeight = sms.getWindow().getDecorView().getHeight();
		int[] at = new int[2];
		text.getLocationInWindow(at);
		int textBottom = at[1] + text.getHeight();
		for (int button : new int[] { R.id.send, R.id.cancel }) {
			View view = sms.findViewById(button);
			view.getLocationInWindow(at);
			assertTrue(view.getHeight() > 0);
			assertTrue(at[1] >= textBottom && at[1] + view.getHeight() <= windowHeight);
		}

		// Typed text is completed from the phone's contacts, on Android's filter thread.
		to.setText("");
		to.getText().append("br");
		CursorAdapter offered = (CursorAdapter) to.getAdapter();
		// Filtering runs on a background thread. The loop polls up to 250 times, 20 ms apart (5 s
		// in all), and idles each time so the results posted back reach the adapter.
		for (int wait = 0; wait < 250 && offered.getCount() != 1; wait++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(1, offered.getCount());
		// convertToString gives the text that choosing this completion would put into the field.
		assertEquals("Bruno Petit (0698765432)", offered.convertToString((Cursor) offered.getItem(0)));

		// As the dialog fills the field and a completion adds to it: each entry goes to the number in
		// its brackets, and blank entries are passed over.
		to.setText(",Alice Martin (0612345678),, " + offered.convertToString((Cursor) offered.getItem(0)) + ", ");
		sms.findViewById(R.id.send).performClick();
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		// The shadow keeps only the last message, here Bruno's, sent after Alice's. Its parts
		// joined back together give the whole text.
		assertEquals("0698765432", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(text.getText().toString(), String.join("", radio.getLastSentMultipartTextMessageParams().getParts()));
		// One toast is shown per message sent.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("SMS sent to 0612345678"));
		assertTrue(ShadowToast.showedToast("SMS sent to 0698765432"));
		assertFalse(sms.isShowing());

		radio.clearLastSentMultipartTextMessageParams();
		longPress(main, "Alice Martin", 2);
		sms = ShadowDialog.getLatestDialog();
		((TextView) sms.findViewById(R.id.numero)).setText("");
		sms.findViewById(R.id.send).performClick();
		// With an empty recipient field, nothing is sent.
		assertNull(radio.getLastSentMultipartTextMessageParams());

		longPress(main, "Alice Martin", 2);
		sms = ShadowDialog.getLatestDialog();
		sms.findViewById(R.id.cancel).performClick();
		// Cancel closes the dialog without sending anything.
		assertFalse(sms.isShowing());
	}
}
