/*
 * Lists per-contact call statistics. onStart and onResume each install a new adapter, and onStart
 * first starts LogCallService. Each adapter's constructor starts a loader thread, which waits on
 * the static wait flag, builds Contact entries from the call table through getContactList, and
 * posts the list to the returnRes handler. The handler swaps the list into the current adapter on
 * the UI thread. A progress dialog held in a static field is shown while loading, and tapping a
 * row opens GrapheActivity with that Contact as an extra.
 */
package com.selvario.logcall.view;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.logcall.GrapheActivity;
import com.selvario.logcall.R;
import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.services.LogCallService;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Infos;
import com.selvario.logcall.utils.TypeCalls;
import com.selvario.logcall.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsList extends ListActivity {

	private ContactListAdapter adapter;
	/**
	 * Static so that endWait can reach it. A dialog is shown only while this is null, and
	 * dismissing does not reset it, so later adapters do not show a new one.
	 */
	private static ProgressDialog m_ProgressDialog = null; 
	/**
	 * Replaced by each new adapter, so it holds only the latest loader.
	 */
	private Runnable viewContacts;
	private CallDatabase dbCall;
	/**
	 * The loader thread stays in its loop until LogCallService's copy pass ends and sets this to
	 * false, and only then reads the database. Volatile, so that the loop sees that write.
	 */
	public static volatile boolean wait;

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter each time. Its constructor starts a loader thread, and the handler writes
		// that thread's result into whatever adapter this field holds when the message arrives.
		adapter = new ContactListAdapter(this);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Ends the progress dialog
	 */
	public static void endWait(){
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, LogCallService.class);
		// Started before the adapter, so the loader's wait can end once the service's pass
		// finishes.
		startService(intent);
		adapter = new ContactListAdapter(this);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Return the list from your DB. this method may take a while
	 * if there is a lot of contacts... Synchronized, as the loaders of onStart and onResume share
	 * dbCall: one may not close it under the other.
	 */
	public synchronized ArrayList<Contact> getContactList() {
		// Totals are local here, unlike Utils.getContactList, which writes static fields.
		String totalOut  = "0"; 
		String totalIn  = "0"; 
		String totalMiss  = "0";
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		dbCall.open();
		Cursor c = dbCall.getStats1(null, null, null);
		if(c.moveToFirst()){
			do{
				String in = "0";
				String out = "0";
				String miss = "0";
				String inCount = "0";
				String outCount = "0";
				String outOkCount = "0";
				String name = c.getString(c.getColumnIndex("cached_name"));
				String number = c.getString(c.getColumnIndex("number"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String type = c.getString(c.getColumnIndex("type"));
				String count_miss = c.getString(c.getColumnIndex("count_miss"));
				String count_in = c.getString(c.getColumnIndex("count_in"));
				String count_out = c.getString(c.getColumnIndex("count_out"));
				String count_out_ok = c.getString(c.getColumnIndex("count_out_ok"));
				// Correct unknown name
				if(name==null||name.equals("null")) name="---";
				if(number.equals("-1")){
					name = this.getResources().getString(R.string.unknown_call);
					number = "";
				}
				Contact tmp = new Contact(name, number);
				// The base context is used only for the no_number resource lookup inside
				// existsContact.
				int pos = Utils.existsContact(tmp, contactList, this.getBaseContext());

				if(pos >= 0) {
					in =  contactList.get(pos).getInfos().getInDuration();
					out =  contactList.get(pos).getInfos().getOutDuration();
					miss =  contactList.get(pos).getInfos().getMissCount();
					inCount = contactList.get(pos).getInfos().getInCount();
					outCount = contactList.get(pos).getInfos().getOutCount();
					outOkCount = contactList.get(pos).getInfos().getOutOkCount();
				}

				if(type.equals(TypeCalls.IN)){
					// IN
					in = String.valueOf(Long.parseLong(in) + Long.parseLong(duration));
					inCount = String.valueOf(Long.parseLong(inCount) + Long.parseLong(count_in));
					totalIn = String.valueOf(Long.parseLong(duration) + Long.parseLong(totalIn));
				} else if(type.equals(TypeCalls.OUT)){
					// OUT
					out = String.valueOf(Long.parseLong(out) + Long.parseLong(duration));
					outCount = String.valueOf(Long.parseLong(outCount) + Long.parseLong(count_out));
					totalOut = String.valueOf(Long.parseLong(duration) + Long.parseLong(totalOut));
				} else if(type.equals(TypeCalls.MISS)){
					// MISSED
					miss = String.valueOf(Long.parseLong(miss) + Long.parseLong(count_miss));
					totalMiss = String.valueOf(Long.parseLong(totalMiss) + Long.parseLong(count_miss));
				}
				// count_out_ok is added for every row, whatever its type.
				outOkCount = String.valueOf(Long.parseLong(outOkCount) + Long.parseLong(count_out_ok));
				// If there is already a line for the current contact
				if(pos >= 0){
					// The six-argument Infos carries no since date, unlike the one built in
					// Utils.getContactList.
					contactList.get(pos).setInfos(new Infos(out, in, miss, inCount, outCount, outOkCount));
				}else{
					tmp.setInfos(new Infos(out, in, miss, inCount, outCount, outOkCount));
					contactList.add(tmp);
				}

			}while(c.moveToNext()); // Get the other contact...
			// The total row comes last, has an empty number and is not marked with setSummary. It
			// is added only when the cursor had rows.
			contactList.add(new Contact("TOTAL\t\t\t\t\t\t\t", "", new Infos(totalOut, totalIn, totalMiss)));
		} 
		c.close();
		dbCall.close();
		// Called on the loader thread once the cursor and database are closed.
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
		return contactList;
	}	

	/**
	 * Gere le click sur un contact de la liste
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes the adapter's list in the reversed order that getView last sorted it
		// into.
		Contact contact = (Contact) adapter.getItem(position);
		Intent i = new Intent(this, GrapheActivity.class);
		i.putExtra("contact", contact);
		startActivity(i);
	}


	private class ContactListAdapter extends BaseAdapter {

		/**
		 * Empty until the handler assigns the loaded list, so the screen shows no rows while
		 * loading.
		 */
		private ArrayList<Contact> contacts = new ArrayList<Contact>();
		private Context mContext;

		public ContactListAdapter(Context c){
			mContext = c;
			viewContacts = new Runnable(){
				@Override
				public void run() {
					// Each loader makes its own CallDatabase but stores it in the shared field
					// that getContactList reads.
					dbCall = new CallDatabase(ContactsList.this);
					// Busy-wait until the flag is reset elsewhere
					wait = true;
					while(wait);
					// The list goes to the UI thread, which replaces it and notifies the
					// adapter.
					returnRes.sendMessage(returnRes.obtainMessage(0, getContactList()));
				}
			};
			// Charge le thread de class ContactListAdapter
			Thread thread =  new Thread(null, viewContacts, "viewContactBackground");                   
			// Demarre le thread
			if (m_ProgressDialog == null){
				m_ProgressDialog = ProgressDialog.show(ContactsList.this, "Please wait...", "Retrieving data ...", true);
			}
			// A new loader thread starts every time an adapter is constructed.
			thread.start(); 
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Tri en ordre inverse
			Collections.sort(contacts, Collections.reverseOrder());
			// Le contact a afficher
			Contact c = contacts.get(position);
			String name = c.getName();
			String num = c.getNumber();
			String titre = name + "  \n" + num + "  ";
			Infos info = c.getInfos();
			// Durations are seconds held in strings. For example, in "3725" and out "60" give IN
			// 1:02:05, OUT 0:01:00 and Total 1:03:05. MISS is a count and is shown as is.
			String resume = "IN : \t" + Utils.secToHours(Long.parseLong(info.getInDuration())) + "\n" +
					"OUT : \t" + Utils.secToHours(Long.parseLong(info.getOutDuration()))+ "\n" +
					"MISS : \t" + info.getMissCount() + "\n\n" + 
					"Total : \t" + Utils.secToHours(Long.parseLong(info.getInDuration()) + Long.parseLong(info.getOutDuration()));			
			ContactView sv;
			// Recycled rows can be cast to ContactView because this adapter creates no other row
			// type.
			if(convertView == null) {
				sv = new ContactView(mContext, titre, resume);
			} else {
				sv = (ContactView)convertView;
				sv.setTitre(titre);
				sv.setResume(resume);
			}
			return sv;
		}
	}

	/**
	 * Row view: a right-aligned 20sp title holding name and number, above a 13sp summary.
	 */
	private class ContactView extends LinearLayout {

		private TextView mTitle;
		private TextView mResume;

		public ContactView(Context context, String titre, String resume) {
			super(context);
			this.setOrientation(VERTICAL);
			mTitle = new TextView(context);
			mTitle.setText(titre);
			mTitle.setTextSize(20);
			// TODO Deplacer ca dans une constante...
			mTitle.setGravity(Gravity.RIGHT);
			addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			mResume = new TextView(context);
			mResume.setText(resume);
			mResume.setTextSize(13);
			addView(mResume, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
		}

		public void setTitre(String titre) {
			mTitle.setText(titre);
		}

		public void setResume(String words) {
			mResume.setText(words);
		}
	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and the list swap
	 * happens on the thread that reads the adapter.
	 */
	private Handler returnRes = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message carries the loaded list; the view then re-reads the adapter.
			adapter.contacts = (ArrayList<Contact>) msg.obj;
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	};
}
