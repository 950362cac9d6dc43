package com.selvario.logcall.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.selvario.logcall.R;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.TypeCalls;

/**
 * Per-day totals: one row per number, date and type, summing durations and counting calls.
 */
public class Stats1 implements FieldsDatabase {
	private static final String TAG = "Stats1";
	private SQLiteDatabase db;
	private Context context;
	private static int CPT = 0;
	
	public Stats1(SQLiteDatabase db, Context c) {
		this.db = db;
		this.context = c;
	}
	
	public Cursor getTable(String selection, String groupBy, String orderBy){
				
		// The columns to select
		String[] columns =	{
						KEY_ID,
						KEY_DATE,
						KEY_DURATION,
						KEY_TYPE,
						KEY_NUMBER,
						KEY_CACHED_NAME,
						KEY_COUNT_MISS,
						KEY_COUNT_IN,
						KEY_COUNT_OUT,
						KEY_COUNT_OUT_OK
						};
		return db.query(TABLE_STATS1, columns, selection, null, groupBy, null, orderBy, null);
	}
	
	/**
	 * Type codes are "1" in, "2" out and "3" missed. Returns 1 when an existing row was updated;
	 * otherwise returns the insert result.
	 */
	public long insertTable(String number, String date, String duration, String type, String name) {
	    ContentValues initialValues = new ContentValues();
	    String count_miss = "0";
	    String count_in = "0";
	    String count_out = "0";
	    String count_out_ok = "0";
	    CPT++;
	    
		// Si on retrouve l'entree dans la BDD stats
		String duration_temp;
		String where = KEY_NUMBER + "=" + DatabaseUtils.sqlEscapeString(number)
				+ " and " + KEY_DATE + "=" + DatabaseUtils.sqlEscapeString(date)
				+ " and " + KEY_TYPE + "=" + DatabaseUtils.sqlEscapeString(type);
		Cursor c = getTable(where, null, null);
		if (c.moveToFirst()){
			// On verifie si c'est un appel manque
			if (type.equals(TypeCalls.MISS)){
				count_miss = String.valueOf(Integer.parseInt(c.getString(c.getColumnIndex(KEY_COUNT_MISS))) + 1);
			}
			else{
				// On update la duree de l'appel
				String old_saved_duration = c.getString(c.getColumnIndex(KEY_DURATION));
				duration_temp = duration;
				// Sums the seconds, e.g. stored "120" plus "30" gives "150". parseInt throws on
				// non-numeric text, and sums beyond the int range wrap around.
				duration = String.valueOf(Integer.parseInt(duration) + Integer.parseInt(old_saved_duration));
				
				// On incremente pour la reception
				if (type.equals(TypeCalls.IN))
					count_in = String.valueOf(Integer.parseInt(c.getString(c.getColumnIndex(KEY_COUNT_IN)))+1);
				else if (type.equals(TypeCalls.OUT)){
					// On incremente pour l'emission
					count_out = String.valueOf(Integer.parseInt(c.getString(c.getColumnIndex(KEY_COUNT_OUT)))+1);
					// Tests the new call's own duration, not the sum. A 0-second outgoing call
					// raises count_out and keeps the row's count_out_ok as it is.
					if (Integer.parseInt(duration_temp) > 0)
						count_out_ok = String.valueOf(Integer.parseInt(c.getString(c.getColumnIndex(KEY_COUNT_OUT_OK)))+1);
					else
						count_out_ok = c.getString(c.getColumnIndex(KEY_COUNT_OUT_OK));
				}
			}
			c.close();
			// Type is part of the key, so only that type's counters (count_out and count_out_ok
			// for an outgoing row) are ever non-zero in a row. Passing "0" for the others leaves
			// them unchanged.
			updateTable(number, date, duration, type, name, count_miss, count_in, count_out, count_out_ok);
			return 1;
		}		
		else{
			c.close();
			//Logique de calcul
			if (type.equals(TypeCalls.MISS))
				count_miss = "1";
			if (type.equals(TypeCalls.IN))
				count_in = "1";
			if (type.equals(TypeCalls.OUT)){
				count_out = "1";
				if (Integer.parseInt(duration) > 0)
					count_out_ok = "1";
			}
			
			//On insert cette meme ligne dans les stats1
			initialValues.put(KEY_DATE, date);
			initialValues.put(KEY_DURATION, duration);
			initialValues.put(KEY_TYPE, type);
			initialValues.put(KEY_NUMBER, number);
			initialValues.put(KEY_CACHED_NAME, name);
			initialValues.put(KEY_COUNT_MISS, count_miss);
			initialValues.put(KEY_COUNT_IN, count_in);
			initialValues.put(KEY_COUNT_OUT, count_out);
			initialValues.put(KEY_COUNT_OUT_OK, count_out_ok);
			return db.insert(TABLE_STATS1, null, initialValues);
		}
	}
	
	/**
	 * Updates the row matching number, date and type, and returns how many rows changed.
	 */
	public long updateTable(String number, String date, String duration, String type, String name,
			String count_miss, String count_in, String count_out, String count_out_ok) {
		ContentValues args = new ContentValues();
		args.put(KEY_DURATION, duration);
		args.put(KEY_CACHED_NAME, name);
		args.put(KEY_COUNT_MISS, count_miss);
		args.put(KEY_COUNT_IN, count_in);
		args.put(KEY_COUNT_OUT, count_out);
		args.put(KEY_COUNT_OUT_OK, count_out_ok);
		return db.update(TABLE_STATS1, args, KEY_NUMBER + "=? and " + KEY_DATE + "=? and " + KEY_TYPE + "=?",
				new String[] { number, date, type });
	}
	
	public boolean deleteDatabase(){
		return db.delete(TABLE_STATS1, null, null) > 0;
	}
	
	/**
	 * Matches the number exactly, unlike the Contact overload, which uses
	 * PhoneNumberUtils.compare.
	 */
	public boolean deleteContact(String number) {
		return db.delete(TABLE_STATS1, KEY_NUMBER + "=?", new String[] { number }) > 0;
	}
	
	/**
	 * Same rule as CallDatabase.deleteContact, applied to stats1: rows match by exact name, are
	 * deleted on a matching or placeholder number, and true means the name was found.
	 */
	public boolean deleteContact(Contact contact) {
		
		// On va chercher le contact dans la DB
		String selection = KEY_CACHED_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(contact.getName()));
		Cursor dbCallCursor = getTable(selection, null, null);
		 
		boolean find = false;
		boolean sure = false;
		
		// On verifie le nombre de resultats
		String num1, id;
		if (dbCallCursor.moveToFirst()) {
			do {
				num1 = dbCallCursor.getString(dbCallCursor.getColumnIndex(KEY_NUMBER));
				// On compare le numero avec celui present dans la DB

				// Si le nom correspond
				find = true;
				sure = false;

				// Si le numero n'est pas connu ou que ce numero correspond
				if (num1.equals(context.getResources().getString(R.string.no_number)) || 
						PhoneNumberUtils.compare(num1, contact.getNumber()))
					sure = true;

				if (sure == true){ 
					// On supprime l'entree
					id = dbCallCursor.getString(dbCallCursor.getColumnIndex(KEY_ID));
					db.delete(TABLE_STATS1, KEY_ID + "='" + id + "'", null);
				}
			} while (dbCallCursor.moveToNext());
		}
		dbCallCursor.close();
		return find;
	}
}
