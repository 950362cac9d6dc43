/*
 * Lists one contact's calls for a details screen. Building the adapter reads the calls rows whose
 * number matches the contact's number, newest epoch first. It keeps the rows whose raw type equals
 * filtre, or all rows when filtre is ALL. Each kept row becomes an Entry with a display type and a
 * formatted duration. getView then binds one Entry per row: an icon chosen from the converted
 * type, plus the date, hour and duration.
 */
package com.selvario.logcall.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvario.logcall.R;
import com.selvario.logcall.databases.CallDatabase;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Utils;

import java.util.ArrayList;

public class LogDetailsAdapter extends BaseAdapter {
	
	private ArrayList<Entry> Entries;
	private String filtre;
	private Context context;
	
	public LogDetailsAdapter(Context context, Contact contact){
		this.context = context;
		// filtre must be set before initList runs, because initList reads it to choose which rows
		// to keep.
		filtre = ALL;
		this.Entries = initList(contact);
	}
	
	public LogDetailsAdapter(Context context, Contact contact, String filtre) {
		this.context = context; 
		this.filtre = filtre;
		// context is assigned first because initList builds its CallDatabase from it.
		this.Entries = initList(contact);	
	}
	
	// On retourne la taille de la liste
	@Override
	public int getCount() {
		return Entries.size();
	}
	
	// On retourne l'element de la position
	@Override
	public Object getItem(int position) {
		return Entries.get(position);
	}
	
	// On retourne l'id associe
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// POUR CHAQUE ROW
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recuperation du champ, 
		Entry entry = Entries.get(position);
		
        // On charge le layout
        RelativeLayout row;
        if (convertView == null) {
            row = new RelativeLayout(context);
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.listview_log_details, row, true);          
        } else
            row = (RelativeLayout) convertView;
        
        // On recupere les differents objets du layout
        ImageView typeImage = (ImageView)row.findViewById(R.id.imgTypeLogDetails);
		TextView date = (TextView)row.findViewById(R.id.dateLogDetails);
		TextView hour = (TextView)row.findViewById(R.id.hourLogDetails);
		TextView duration = (TextView)row.findViewById(R.id.durationLogDetails);
		
		// On les remplis
		typeImage.setImageResource(getResImage(entry.getType()));
		date.setText(entry.getDate());
		hour.setText(entry.getHour());
		duration.setText(entry.getDuration());	
				
		return row;
	}
	
	// Fonction : retourne la ressource de l'image via le type d'appel
	private int getResImage(String type){
		// Compares the already converted type text with the type_in and type_out strings; any
		// other text, missed calls included, gets the missed-call icon.
		if (type.equals(context.getResources().getString(R.string.type_in)))
			return android.R.drawable.sym_call_incoming;
		else 
			if (type.equals(context.getResources().getString(R.string.type_out)))
				return android.R.drawable.sym_call_outgoing;
			else
				return android.R.drawable.sym_call_missed;
	}
	
	public String getFiltre() { return filtre; }
	/**
	 * Only stores the value; Entries were filtered once during construction and are not rebuilt
	 * here.
	 */
	public void setFiltre(String filtre) { this.filtre = filtre; }
	
	private ArrayList<Entry> initList(Contact contact){
		// Initialisation des variables
		CallDatabase dbCall = new CallDatabase(context);
		ArrayList<Entry> entries = new ArrayList<Entry>();		
		String date, duration, type, hour;
		
		// Pour recuperer les DB
		String selection = "number="+DatabaseUtils.sqlEscapeString(String.valueOf(contact.getNumber()));
		String sortOrder = CallDatabase.KEY_EPOCH + " DESC ";
		dbCall.open();
		Cursor dbCallCursor = dbCall.getTable(selection, null, sortOrder);
		
		 if (dbCallCursor.moveToFirst()) { 
        	 // Reserves room for every returned row; filtering can leave fewer entries than this.
        	 entries.ensureCapacity(dbCallCursor.getCount());
             do {
            	 // On recupere le type d'appel
            	 type = dbCallCursor.getString(dbCallCursor.getColumnIndex(CallDatabase.KEY_TYPE));
            	// On va faire le filtrage :
            	 if (filtre.equals(type) || filtre.equals(ALL)){
                	 // On recupere le reste
                	 date = dbCallCursor.getString(dbCallCursor.getColumnIndex(CallDatabase.KEY_DATE));
                	 duration = dbCallCursor.getString(dbCallCursor.getColumnIndex(CallDatabase.KEY_DURATION));
                	 hour = dbCallCursor.getString(dbCallCursor.getColumnIndex(CallDatabase.KEY_HOUR));
                	 
                	 // On converti
                	 type = Utils.convertTypeCall(type, context);
                	 // The stored duration is seconds as text; Utils.secToHours formats it for
                	 // display.
                	 duration = Utils.secToHours(Long.parseLong(duration));
                	 
                	 entries.add(new Entry(date, duration, type, hour));
            	 }
            } while (dbCallCursor.moveToNext());
        }
		
		// Both the cursor and the database are closed here, so the adapter keeps no database
		// handle after construction.
		dbCallCursor.close();
		dbCall.close();
		return entries;}

	private class Entry{
		private String date, duration, type, hour;

		public Entry(String date, String duration, String type, String hour) {
			this.date = date;
			this.duration = duration;
			this.type = type;
			this.hour = hour;
		}
		
		public String getDate() { return date; }
		public String getDuration() { return duration; }
		public String getType() { return type; }
		public String getHour() { return hour; }
	}
	
	/**
	 * ALL keeps every row in initList; IN, OUT and MISS are compared as strings against the stored
	 * type column.
	 */
	public final static String IN="1", OUT="2", MISS="3", ALL="4";
}
