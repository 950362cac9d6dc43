/*
 * Shows the contacts kept in a local call database as a list filtered by a text field, after
 * copying the phone's call log into that database. Call log rows go through a cursor into
 * CallDatabase, in insert mode or sync mode. Utils.getContactList then reads them back into a
 * ContactListAdapter shown by the ListView. The import runs on a worker thread behind a progress
 * dialog and posts progress and a final refresh back through a Handler. onStart starts
 * LogCallService and registers a receiver that rebuilds the list when the service broadcasts the
 * end of its update; onDestroy unregisters it.
 */
package com.selvario.logcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CallLog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selvario.logcall.adapters.ContactListAdapter;
import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.services.LogCallService;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Infos;
import com.selvario.logcall.utils.Utils;
import com.selvario.logcall.view.SmsDialog;

import java.util.ArrayList;

public class LogCallActivity extends Activity 
{
	
	/**
	 * Replaced by a new instance on every refresh, so the listeners read this field at event time
	 * and always reach the adapter currently bound to the list.
	 */
	private ContactListAdapter adapter;
	private ListView lv;
	/**
	 * Shown just before a worker import starts and dismissed by that worker; addAllLogEntries
	 * posts progress text only while this is non-null.
	 */
	private ProgressDialog myProgressDialog;
	private Context context;
	private AlertDialog.Builder alertDialog;
	private EditText editFiltre;
	/**
	 * Set true at the end of onCreate so the first onResume after creation skips the sync.
	 */
	private boolean isFirstRun;
	private String info;
	/**
	 * Holds the field's real input type while it is switched to TYPE_NULL, so the keyboard stays
	 * away until the user touches the filter.
	 */
	private int inputType;
	/**
	 * Selects the import mode: ADD_ENTRIES inserts every call log row, SYNCHRONIZE passes each row
	 * to synchroDB instead.
	 */
	private final int ADD_ENTRIES = 1;
	private final int SYNCHRONIZE = 2;
	private final int NONE = 0;
	
	/**
	 * Written by the import thread for each row and read by runnables posted to the UI thread to
	 * build the "current/total" progress text.
	 */
	private int currentEntry = 0;
	private int entriesLongueur;
	
	private CallDatabase dbCall = null;
	
	/**
	 * Item ids for the list's context menu; onContextItemSelected switches on these same values.
	 */
	private static final int CONTEXTMENU_DELETE = 0;
	private static final int CONTEXTMENU_CALL = 1;
	private static final int CONTEXTMENU_SEND_SMS = 2;
	private static final int CONTEXTMENU_CALLS_DETAILS = 3;
	
	private LogCallBroadcastReceiver receiver;
	
	/**
	 * Built during field initialisation on the UI thread, so every runnable posted to it runs on
	 * the main thread and may touch views.
	 */
	final Handler uiThreadCallback = new Handler();
           
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Prefix of the progress dialog text; the import appends "current/total" to it, for
        // example "...\n\n12/340".
        info = this.getResources().getString(R.string.retrieving_part1)+"\n\n\n" +this.getResources().getString(R.string.retrieving_part2)+"\n\n"; 
        
        lv = (ListView) findViewById(R.id.lv);
        editFiltre = (EditText) findViewById(R.id.editFiltre);
        
        context = this;
        
        // Single database object shared by every method here; each caller opens it around its own
        // work and closes it after.
        dbCall = new CallDatabase(this);
        
        alertDialog = new AlertDialog.Builder(this);
        
        // on charge notre adapter
        adapter = new ContactListAdapter(
				context,
				Utils.getContactList(dbCall, context));
		
        // The type is captured before TYPE_NULL is applied; otherwise the touch listener would
        // restore TYPE_NULL.
        inputType = editFiltre.getInputType();
        
        editFiltre.setInputType(InputType.TYPE_NULL);
        editFiltre.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Forwards the touch so the field still handles it, then restores the saved type,
				// letting the keyboard open; returning true marks the event consumed.
				editFiltre.onTouchEvent(event);
				editFiltre.setInputType(inputType);
				return true;
			}
		});
        editFiltre.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
											int count, int after)
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
										int count)
			{
				// Refilters on every change, including the reset to an empty string done by
				// refresh.
				adapter.searchContact(s);
				adapter.notifyDataSetChanged();
			}
		});
        
        // on lie l'adapter a la listeView
        lv.setAdapter(adapter);
		
        // on met un ecouteur d'evenement au tap sur un element de la listView
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id)
				{
					((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(50);
					// The position indexes the adapter's current, possibly filtered, contents, so
					// the tapped row and the Contact match.
					Contact contact = (Contact) adapter.getItem(position);
					
					// on cree l'intent qui sera lance lors d'un appui sur un item de la liste
					Intent i = new Intent(context, InfosTabActivity.class);
					// The Contact travels as an intent extra, so it must be Serializable or
					// Parcelable for this overload to compile.
					i.putExtra("contact", contact);
					startActivity(i);
					
				}
		});
		
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
		{
		      @Override
		      public void onCreateContextMenu(ContextMenu menu, View v, 
		        ContextMenu.ContextMenuInfo menuInfo) 
		      {
				  ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);
			      // Only three entries are added; each id is handled in onContextItemSelected.
			      menu.setHeaderTitle("Menu");
				  menu.add(0, CONTEXTMENU_DELETE, 0, getResources().getString(R.string.menu_delete));
				  menu.add(0, CONTEXTMENU_CALL, 1, getResources().getString(R.string.menu_call));
				  menu.add(0, CONTEXTMENU_SEND_SMS, 2, getResources().getString(R.string.menu_share));
		      }
		});
        
		// Starts the full import with its progress dialog; the list built just above shows
		// whatever the database held before the import.
		this.getAndroidLogEntries();
		
		isFirstRun = true;
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// onCreate has already started the full import on a worker thread, which rebuilds the list
    	// when it ends, so the first resume neither syncs nor refreshes: a refresh here would close
    	// the shared database under the import. Later resumes sync on this thread before the list
    	// is rebuilt.
    	if(isFirstRun)
    	{  // si c'est le premier lancement 
    		isFirstRun = false;
    	}else
    	{  // sinon
    		// Runs synchronously on the UI thread with no progress dialog, so refresh below reads
    		// the synced data.
    		this.addAllLogEntries(SYNCHRONIZE);
    		this.refresh();
    	}
    }

	@Override
    	public boolean onCreateOptionsMenu(Menu menu)
    	{
		super.onCreateOptionsMenu(menu); // On affiche le menu définit dans le XML
		MenuInflater inflater = new MenuInflater(this);
		// Menu items come from XML; returning true makes the menu show.
		inflater.inflate(R.menu.menu_logcallactivity, menu);
		
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean success;
    	
        switch (item.getItemId()) 
        {
            case R.id.distrib:
                {
                	
                	((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                	
                	// At most five contacts, taken from the top of the adapter; with 3 contacts
                	// shown, taille drops to 3 and the graph gets 3.
                	int taille = 5;
                	ArrayList<Contact> miniList = new ArrayList<Contact>(taille);
                	
                	if(adapter.getCount()<taille)
                	{
                		taille = adapter.getCount();
                	}
                	
                	for(int i=0; i<taille; i++)
                	{
                		Contact c = (Contact)adapter.getItem(i);
                		miniList.add(c);
                	}
                	
                	// on cree l'intent du graphe de distribution des premiers contacts
    				Intent i = new Intent(context, GrapheDistributionActivity.class);
    				// The ArrayList is Serializable, so the whole sublist goes in one extra.
    				i.putExtra("contacts", miniList);
    				
    				startActivity(i);
                	
                	
                    success = true;
                    break;
                }
            case R.id.synchro:
                {
                	// The dialog must exist before dialogThread, because the worker dismisses it
                	// when it ends.
                	myProgressDialog = ProgressDialog.show(this, "", info, true);
                	dialogThread(SYNCHRONIZE);
                    success = true;
                    break;
                }
            case R.id.reinit:
                {
                	alertDialog.setMessage(this.getResources().getString(R.string.dialog_reinit));
	                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	                {  
	                     public void onClick(DialogInterface dialog, int which) 
	                     {  
	    				// Both the call entries and the stats store are cleared while the database
	    				// is open, then refresh reloads the now empty list.
	    				dbCall.open();
	    				dbCall.deleteDatabase();
	    				dbCall.getStats1().deleteDatabase();
	    				dbCall.close();
	    				
	    				refresh();
	    				
	    				String toastTxt = LogCallActivity.this.getResources().getString(R.string.reinit_done);
	    				Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show();
	                     }  
	                });  
	                alertDialog.setNegativeButton("Annuler", null);
	                alertDialog.show();
                    success = true;
                    break;
                }
            case R.id.about:
            {
            	// The builder is shared with the reset dialog, so the positive button is set again
            	// here to replace the reset action.
            	alertDialog.setMessage(
            			this.getResources().getString(R.string.about_name)+"\n\n" +
            			this.getResources().getString(R.string.about_version)+"\n" +
            			this.getResources().getString(R.string.about_date)+"\n\n" +
            			this.getResources().getString(R.string.about_mail) );
            	alertDialog.setPositiveButton("Ok", null);  
	                alertDialog.show();
                success = true;
                break;
            }
            default:
                success = false;
                break;
        }
        return success;
    }
    
    
    /**
     * Rebuilds the adapter from the database instead of updating the old one; clearing the filter
     * afterwards runs onTextChanged against the new adapter with empty text.
     */
    private void refresh()
    {
    	// on charge notre adapter
        adapter = new ContactListAdapter(
				context,
				Utils.getContactList(dbCall, context));
		
    
        // on lie l'adapter a la listeView
        lv.setAdapter(adapter);
        
        editFiltre.setText("");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	// Only the ListView registers this context menu, so its menuInfo carries the list position
    	// of the long-pressed row.
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	
    	Contact contact = (Contact) adapter.getItem(menuInfo.position);
    	boolean res = true;
    	
    	switch (item.getItemId()) 
    	{
    		case CONTEXTMENU_DELETE:
              	
    			deleteContact(contact, true);
    			break;
    			
    		case CONTEXTMENU_CALL:
    			
    			makeCall(contact);
    			break;
    			
    		case CONTEXTMENU_SEND_SMS:
    			
    			sendSms(contact);
    			break;
    			
    		case CONTEXTMENU_CALLS_DETAILS:
                 
	    		getLogDetails(contact);
	    		break;
        default:
            // Unknown ids return false so other menu handlers can still process the item.
            return false;
        }
    	
    	return res;
    }
    
	/**
	 * Runs the import for FLAG on a new thread. After it returns, the dialog is dismissed and
	 * refresh is posted to the UI thread, so the list is rebuilt only after the import completes.
	 */
	public void dialogThread(final int FLAG)
	{
		
		final Runnable runInUIThread = new Runnable()
		{
			@Override
			public void run() 
			{
				refresh();
			}
		};
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// ADD_ENTRIES comes from startup and SYNCHRONIZE from the menu; any other value
				// skips the import and only dismisses and refreshes.
				if(FLAG == ADD_ENTRIES) // si l'appel vient du demarrage
					LogCallActivity.this.addAllLogEntries(ADD_ENTRIES);
				if(FLAG == SYNCHRONIZE) // si l'appel vient du menu : synchronise
					LogCallActivity.this.addAllLogEntries(SYNCHRONIZE);
				LogCallActivity.this.myProgressDialog.dismiss();
				LogCallActivity.this.uiThreadCallback.post(runInUIThread);
			}
		};
		thread.start();
	}
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
    	// Called on every start; register returns early after the first time, so repeated starts
    	// do not stack receivers.
    	context.startService(new Intent(getBaseContext(), LogCallService.class));
    	register();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Pairs with register from onStart, which creates the receiver.
    	unregisterReceiver(receiver);
    }

	
	/**
	 * Entry point for the startup import: shows the dialog that dialogThread's worker later
	 * dismisses.
	 */
	public void getAndroidLogEntries()
	{
		myProgressDialog = ProgressDialog.show(this, "", info, true);
		
		this.dialogThread(this.ADD_ENTRIES);
		
	}
	
	/**
	 * Recupere les logs du systeme Android
	 * recherche les entr√©es correspondantes des logs de l'application
	 * et sauve les tout
	 */
	private void addAllLogEntries(int FLAG)
	{
		// Reconstructs the database object if it is missing so the method can run on its own.
		if(dbCall == null)
			dbCall = new CallDatabase(this);
		
		
		// on recupere les journaux d'appels
		Cursor c = this.getContentResolver().query(CallLog.Calls.CONTENT_URI, 	
	    		null, 	
	    		null,	
	    		null, 	
	    		android.provider.CallLog.Calls.DATE+" DESC");  // "date DESC"
		
		// on ouvre la base de donnees
		dbCall.open();
		
		// Total rows for the progress text; currentEntry restarts at zero on each import.
		entriesLongueur = c.getCount();
		currentEntry = 0;
		
		if (c.moveToFirst())
		{
			do // on repete tout ce qui a dans ce bloc, jusqu'a ce qu'on arrive a la derniere entree
			{
				
				
				// A progress update is posted per row, and the counter is read later on the UI
				// thread, so the text may jump past intermediate values.
				if(myProgressDialog!=null)
				{
					currentEntry+=1;
					final Runnable runInUIThread = new Runnable()
					{
						@Override
						public void run() 
						{
							
							// currentEntry restarts at each pass; the guard keeps the text within
							// the cursor count.
							if(currentEntry<=entriesLongueur)
								myProgressDialog.setMessage(
									LogCallActivity.this.info
										+currentEntry+"/"+entriesLongueur);
						}
					};
					uiThreadCallback.post(runInUIThread);
				}
					
					
			
				
				// Sync mode hands the cursor row to synchroDB; insert mode adds it as a new entry.
				if(FLAG == SYNCHRONIZE)
				{
					dbCall.synchroDB(c);
				}else
				{
					// on ajoute l'entree dans la BDD
					try
					{
						// A negative insert result stops the import at once; both cursor and
						// database are closed before returning so neither stays open.
						if(dbCall.insertEntry(c)<0)
						{
							dbCall.close();
							c.close();
							return;
						}
					}catch(Exception e){
						dbCall.open();
						if(dbCall.insertEntry(c)<0)
						{
							dbCall.close();
							c.close();
							return;
						}
						
					}
				}
			}while (c.moveToNext());
		}
		
		// Reached after the last row, or at once when the call log is empty.
		c.close();
		
		// on ferme la base de donnees
		dbCall.close();
	}
	
	/**
	 * Affiche une boite de dialogue "Envoyer SMS"
	 * @param contact
	 */
	private void sendSms(Contact contact)
	{
		// Header text in the form "Name (number)" for the SMS dialog.
		String num = contact.getName()+" ("+contact.getNumber()+")";
		// The message body is the contact's statistics summary built by getInformation.
		String infos = getInformation(contact.getInfos());
		SmsDialog sd = new SmsDialog(this, this.getContentResolver(), num, infos);
		sd.show();
	}
	
	/**
	 * Lance une activite "Passer appel"
	 * @param contact
	 */
	private void makeCall(Contact contact)
	{
		// ACTION_CALL dials the tel: URI directly instead of opening the dialer first.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+contact.getNumber()));
		startActivity(intent);
		
		
	}
	
	/**
	 * Efface le contact des bases de donnees
	 * @param contact
	 * @param showToast
	 */
	private void deleteContact(Contact contact, boolean showToast)
	{
    	// Removes the contact from the call entries and the stats store. The list refresh and
    	// toast happen only when the stats delete reports success and showToast is true.
    	dbCall.open();
		dbCall.deleteContact(contact);
		if(dbCall.getStats1().deleteContact(contact))
		{
			if(showToast)
			{
				refresh();
				
				String toastTxt = contact.getName()+" ("+contact.getNumber()+") "+context.getResources().getString(R.string.contact_deleted);
				Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show();
			}
    	}
    	dbCall.close();
    	
	}
	
	/**
	 * Details des appels du contact (ne fait rien)
	 * @param contact
	 */
	private void getLogDetails(Contact contact)
	{
		
	}
	
	/**
	* Register for the updates when Activity is in foreground 
	*/
	private void register() 
	{ 
		// Called from onStart: the receiver is built and registered on the first start only, and
		// onDestroy unregisters it.
		if (receiver != null)
			return;
		// Listens only for the service's end-of-update action.
		IntentFilter filter = new IntentFilter(LogCallService.END_UPDATE_SERVICE); 
		receiver = new LogCallBroadcastReceiver(); 
		registerReceiver(receiver, filter); 
	}
	
	private class LogCallBroadcastReceiver extends BroadcastReceiver 
	{ 
		@Override 
		public void onReceive(Context context, Intent intent)
		{ 
			String action = intent.getAction(); 
			// Any other action is ignored; a match rebuilds the list from the database.
			if (action.equals(LogCallService.END_UPDATE_SERVICE)) 
			{ 
				refresh();
			} 
		}
	}
	

	
	private String getInformation(Infos infos)
	{
		// Durations are stored as numeric strings in seconds; for in "120" and out "60", total is
		// 180 before secToHours formats it. A non-numeric string throws NumberFormatException.
		long total = Long.parseLong( infos.getInDuration() ) + Long.parseLong( infos.getOutDuration() );
		
		String since = this.getResources().getString(R.string.since);
		String tot_in = this.getResources().getString(R.string.total_in);
		String tot_out = this.getResources().getString(R.string.total_out);
		String tot_dur = this.getResources().getString(R.string.total_duration);
		
		String in_calls = this.getResources().getString(R.string.income_calls);
		String in_calls_miss = this.getResources().getString(R.string.income_calls_missed);
		String out_calls = this.getResources().getString(R.string.outgone_calls);
		String hooked = this.getResources().getString(R.string.outgone_calls_hooked);
		
		String dur_in = this.getResources().getString(R.string.duration_in);
		String dur_out = this.getResources().getString(R.string.duration_out);
		String dur_call = this.getResources().getString(R.string.duration_call);
		
		String rep1 = this.getResources().getString(R.string.contact_represents1);
		String rep2 = this.getResources().getString(R.string.contact_represents2);
		String rep3 = this.getResources().getString(R.string.contact_represents3);
		String rep4 = this.getResources().getString(R.string.contact_represents4);
		
		// Builds a tab-aligned multi-line text: start date, total durations, call counts, average
		// durations, then the contact's percentage shares.
		String out = since+"\n" +
		"  "+infos.getSince()+"\n" +
		"\n" +
		"\n" +
		tot_in+"\t:\t"+Utils.secToHours(Long.parseLong(infos.getInDuration())) + "\n" +
		tot_out+"\t:\t"+Utils.secToHours(Long.parseLong(infos.getOutDuration())) + "\n" +
		tot_dur+"\t:\t"+Utils.secToHours(total) + "\n" +
		"\n" +
		in_calls+"\t:\t"+infos.getInCount()+"\n" +
		"\t\t"+in_calls_miss+" :\t"+infos.getMissCount()+"\n" +
		out_calls+"\t:\t"+infos.getOutCount()+"\n" +
		"\t\t"+hooked+":\t"+infos.getOutOkCount()+"\n" +
		"\n" +
		dur_in+"\t: "+Utils.secToHours(Long.parseLong(infos.getDurationPerIncomingCalls()))+"\n" +
		dur_out+"\t\t: "+Utils.secToHours(Long.parseLong(infos.getDurationPerOutgoingCalls()))+"\n" +
		dur_call+"\t\t\t: "+Utils.secToHours(Long.parseLong(infos.getDurationPerCalls()))+"\n" +
		"\n" +
		"\n" +
		"\n" +
		rep1+"\t:\n" +
		"\t\t\t"+infos.getTotalCallPercentage()+"% \t"+rep2+"\n" +
		"\t\t\t"+infos.getOutCallPercentage()+"% \t"+rep3+"\n" +
		"\t\t\t"+infos.getInCallPercentage()+"% \t"+rep4+"\n"
		;
		
		return out;
	}
}
