/*
 * Shows one contact's call details in tabs. onCreate fills a pie of incoming versus outgoing
 * duration and the figures from the contact's Infos, then builds the tabs; the second and third
 * tabs are added only for non-summary contacts. onStart rebuilds the curve points from the call
 * database. Switching to the third tab builds the call log adapter on a background thread and
 * posts back through a Handler to attach it. Options menu items replace the adapter with one
 * filtered by call type.
 */
package com.selvario.logcall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvario.logcall.adapters.LogDetailsAdapter;
import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.graphics.Point;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Infos;
import com.selvario.logcall.utils.Utils;
import com.selvario.logcall.view.CamembertView;
import com.selvario.logcall.view.CourbeView;

import java.util.ArrayList;

/**
 * Activité détaillant les appels d'un contact
 */
public class InfosTabActivity extends Activity
{	
	private CamembertView camembert;
	private	CourbeView courbe;
	private Contact contact;
	private TabHost tabs;
	private TextView titleNom, titleNum;
	private ListView listView;
	/**
	 * Null until first needed; the tab listener builds it only when still null, while every menu
	 * filter replaces it.
	 */
	private LogDetailsAdapter adapter = null;
	/**
	 * Opened by the tab listener and dismissed by runInUIThread once the adapter is attached.
	 */
	private ProgressDialog myProgressDialog;

	/**
	 * Utilisé pour notifier l'UI Thread
	 */
	private final Handler uiThreadCallback = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_container);

		//récupération du contact stocké dans l'intent
		contact = (Contact) getIntent().getExtras().getSerializable("contact");

		// Création du titre
		titleNom = (TextView) findViewById(R.id.nomTabHost);
		titleNum = (TextView) findViewById(R.id.numTabHost);
		titleNom.setText(contact.getName());
		titleNum.setText(contact.getNumber());

		// affichage du graphique 
		camembert = (CamembertView) findViewById(R.id.camembert_view);

		//Création des parts
		camembert.addPart(Float.parseFloat(contact.getInfos().getInDuration()), getResources().getString(R.string.incoming_calls));
		camembert.addPart(Float.parseFloat(contact.getInfos().getOutDuration()), getResources().getString(R.string.outgoing_calls));
		camembert.addContact(contact);

		//affichage des informations 
		getInformation(contact.getInfos());

		// affichage de la courbe
		courbe = (CourbeView) findViewById(R.id.courbe_view);

		// Création du listview
		listView = (ListView) findViewById(R.id.listLogDetails);

		// control the tab host
		tabs = (TabHost) findViewById(R.id.tabhost);

		// setup() must precede addTab because this TabHost is found by id rather than provided by
		// a TabActivity.
		tabs.setup();
		TabHost.TabSpec one = tabs.newTabSpec("one");
		one.setContent(R.id.tab1content);  
		one.setIndicator(getResources().getString(R.string.tab1));  
		tabs.addTab(one);

		TabHost.TabSpec two = tabs.newTabSpec("two");
		two.setContent(R.id.tab2content);  
		two.setIndicator(getResources().getString(R.string.tab2));  
		// For a summary contact only the first tab exists, so tab indexes 1 and 2 occur only for a
		// single contact.
		if (!contact.isSummary())
			tabs.addTab(two);

		TabHost.TabSpec three = tabs.newTabSpec("three"); 
		three.setContent(R.id.tab3content);  
		three.setIndicator(getResources().getString(R.string.tab3));  
		if (!contact.isSummary())
			tabs.addTab(three);

		// sélection du premier onglet
		tabs.setCurrentTab(0);

		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				int currentTab = tabs.getCurrentTab();
				closeContextMenu();

				// Index 2 is the third tab added above, reachable only when the contact is not a
				// summary.
				if (currentTab == 2)
				{
					openOptionsMenu();
					myProgressDialog = ProgressDialog.show(InfosTabActivity.this, "", getResources().getString(R.string.retrieving_part1),true);

					// The adapter is built off the UI thread, and attaching it is posted to the
					// Handler because views may only be touched on the UI thread.
					new Thread() {
						public void run() {
							// An adapter from an earlier visit or a menu filter is reused, so
							// coming back to the tab keeps the last filter.
							if (adapter == null) {
								adapter = new LogDetailsAdapter(getBaseContext(), contact);
							} 

							uiThreadCallback.post(runInUIThread);              
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Appelé quand un menu est créé
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{ 
		super.onCreateOptionsMenu(menu); 
		MenuInflater inflater = new MenuInflater(this); 
		inflater.inflate(R.menu.menu_infostabactivity, menu);
		return true; 
	} 

	/**
	 * Gère les items sélectionnés dans le menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the four filter items; any other id returns false so the platform
		// handles it.
		boolean ret = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.inFilter:
			// Filtre les appels entrants
			adapter= new LogDetailsAdapter(getBaseContext(),contact, LogDetailsAdapter.IN);
			listView.setAdapter(adapter);
			ret = true;
			break;

		case R.id.outFilter:
			//Filtre les appels sortants
			adapter= new LogDetailsAdapter(getBaseContext(),contact, LogDetailsAdapter.OUT);
			listView.setAdapter(adapter);
			ret = true;
			break;

		case R.id.missedFilter:
			//Filtre les appels manqués
			adapter= new LogDetailsAdapter(getBaseContext(),contact, LogDetailsAdapter.MISS);
			listView.setAdapter(adapter);
			ret = true;
			break;

		case R.id.allFilter:
			//Affiche tous les appels
			adapter= new LogDetailsAdapter(getBaseContext(),contact, LogDetailsAdapter.ALL);
			listView.setAdapter(adapter);
			ret = true;
			break;
		}

		return ret;

	} 

	/**
	 * Gestionnaire d'intéractions avec le thread secondaire pour la construction de la Litsview
	 */
	final Runnable runInUIThread = new Runnable() {
		// Runs on the UI thread after the worker posts it, attaching the adapter and closing the
		// dialog opened in the tab listener.
		public void run() {
			listView.setAdapter(adapter);
			myProgressDialog.dismiss();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Summary contacts skip the curve, so no calls are read from the database for them.
		if (!contact.isSummary())
			initCourbes();
	}

	

	/**
	 * prépare les informations sur un contact
	 * @param infos
	 */
	private void getInformation(Infos infos){
		// Incoming and outgoing durations are summed as longs: "120" and "45" give 165.
		long durationTotal = Long.parseLong(infos.getInDuration()) + Long.parseLong(infos.getOutDuration());

		TextView since;
		TextView total_in;
		TextView total_out;
		TextView total_duration;
		TextView income_calls;
		TextView income_calls_missed;
		TextView outgone_calls;
		TextView outgone_calls_hooked;
		TextView duration_in;
		TextView duration_out;
		TextView duration_call;
		TextView contact_represents2;
		TextView contact_represents3;
		TextView contact_represents4;

		since = (TextView) findViewById(R.id.since_val);
		total_in = (TextView) findViewById(R.id.total_in_val);
		total_out = (TextView) findViewById(R.id.total_out_val);
		total_duration = (TextView) findViewById(R.id.total_duration_val);
		income_calls = (TextView) findViewById(R.id.income_calls_val);
		income_calls_missed = (TextView) findViewById(R.id.income_calls_missed_val);
		outgone_calls = (TextView) findViewById(R.id.outgone_calls_val);
		outgone_calls_hooked = (TextView) findViewById(R.id.outgone_calls_hooked_val);
		duration_in = (TextView) findViewById(R.id.duration_in_val);
		duration_out = (TextView) findViewById(R.id.duration_out_val);
		duration_call = (TextView) findViewById(R.id.duration_call_val);
		contact_represents2 = (TextView) findViewById(R.id.contact_represents2_val);
		contact_represents3 = (TextView) findViewById(R.id.contact_represents3_val);
		contact_represents4 = (TextView) findViewById(R.id.contact_represents4_val);

		since.setText(infos.getSince() + "\n");

		total_in.setText(Utils.secToHours(Long.parseLong(infos.getInDuration())));
		total_out.setText(Utils.secToHours(Long.parseLong(infos.getOutDuration())));

		// The trailing newline after since, total duration, hooked outgoing count and per-call
		// duration leaves a gap after each group of figures.
		total_duration
		.setText(Utils.secToHours(durationTotal)
				+ "\n");

		income_calls.setText(infos.getInCount());
		income_calls_missed.setText(infos.getMissCount());
		outgone_calls.setText(infos.getOutCount());
		outgone_calls_hooked.setText(infos.getOutOkCount() + "\n");

		// Per-call averages arrive as strings of a whole number and go through the same
		// Utils.secToHours formatting as the totals.
		duration_in.setText(Utils.secToHours(Long.parseLong(infos.getDurationPerIncomingCalls())));
		duration_out.setText(Utils.secToHours(Long.parseLong(infos.getDurationPerOutgoingCalls())));
		duration_call.setText(Utils.secToHours(Long.parseLong(infos.getDurationPerCalls()))
				+ "\n");

		// Percentages arrive already formatted as strings; only the percent sign is added.
		contact_represents2.setText(infos.getTotalCallPercentage() + "% "); 
		contact_represents3.setText(infos.getOutCallPercentage() + "% ");
		contact_represents4.setText(infos.getInCallPercentage() + "% ");
	}

	/**
	 * Exploite et affiche les infos liées au graphique de la courbe
	 */
	private void initCourbes()
	{
		// The first and last entries give the axis ends, so the row order returned by getStats1
		// decides which dates are shown as start and end.
		ArrayList<Entry> list = initListAllCalls(contact);

		String dateDeb = list.get(0).getDate();

		String dateFin = list.get(list.size()-1).getDate();
		// The middle label is the mean of both epochs turned back into a date: epochs 1000 and
		// 3000 give the date for 2000.
		String dateMed = Utils.epochToDate((Utils.dateToEpoch(dateFin) + Utils.dateToEpoch(dateDeb)) / 2);

		// One abscissa step per stored call and ten ordinate steps.
		courbe.setNbrAbsc(list.size());
		courbe.setNbrOrd(10);
		courbe.setDateDebut(dateDeb);
		courbe.setDateFin(dateFin);
		courbe.setDateMediane(dateMed);
		// onStart runs again when the screen comes back: the points are rebuilt, not added twice.
		courbe.getListePoint().clear();

		// The x value is the call's position in the list counted from 1, not a calendar day; y is
		// its duration, and the third argument marks incoming as 1 and outgoing as 2.
		int jour = 1;

		for (Entry e : list){
			if (e.getType().equals(getResources().getString(R.string.type_in)))
				courbe.getListePoint().add( new Point(jour,Integer.parseInt(e.getDuration()),1));

			// Entries of any other converted type add no point but still advance the position,
			// leaving a gap on the x axis.
			if (e.getType().equals(getResources().getString(R.string.type_out)))
				courbe.getListePoint().add( new Point(jour, Integer.parseInt(e.getDuration()),2));

			jour ++;
		}
	}


	/**
	 * Reads every stored call for the contact's number and returns date, duration and the type
	 * converted by Utils.convertTypeCall, in cursor order. The number is escaped with
	 * sqlEscapeString before it is put in the where clause. An empty cursor gives an empty list.
	 */
	private ArrayList<Entry> initListAllCalls(Contact contact){
		CallDatabase dbCall = new CallDatabase(this);
		ArrayList<Entry> list = new ArrayList<Entry>();

		String number = contact.getNumber();
		String where = "number=" + DatabaseUtils.sqlEscapeString(number);
		// The database is opened before the query, and both the cursor and the database are closed
		// before returning.
		dbCall.open();

		Cursor c = dbCall.getStats1(where,null,null);

		if (c.moveToFirst())
		{
			list.ensureCapacity(c.getCount());

			do
			{
				String type = c.getString(c.getColumnIndex("type"));
				String date =c.getString(c.getColumnIndex("date"));
				String duration = c.getString(c.getColumnIndex("duration"));

				type = Utils.convertTypeCall(type,this);

				list.add(new Entry(date, duration, type));
			}
			while(c.moveToNext());
		}
		c.close();
		dbCall.close();
		return list;
	}


	/**
	 * One call row kept as strings; the fields are set only by the constructor.
	 */
	private class Entry {
		private String date, duration, type;
		public Entry(String date, String duration, String type){
			this.date = date;
			this.duration = duration; 
			this.type = type;
		}

		public String getDate() {
			return date;
		}

		public String getDuration() {
			return duration;
		}

		public String getType() {
			return type;
		}
	}
}
