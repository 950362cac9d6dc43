/*
 * Wraps the app's SQLite database of imported calls. open must run before any other method,
 * because it obtains the writable database and builds the Stats1 helper that shares it.
 * insertEntry copies one call-log cursor row into the calls table and records its id in androidids
 * so that row is not imported twice. It also passes the call to Stats1 for per-day totals.
 * synchroDB re-imports a row whose id is recorded but has no calls row. The other methods query,
 * update or delete calls rows, and DatabaseHelper creates or drops all three tables.
 */
package com.selvario.logcall.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.selvario.logcall.R;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Utils;

public class CallDatabase implements FieldsDatabase{
	private static final String TAG = "CallDataBaseAdapter";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Stats1 stats1;
	private final Context context;
	
	public CallDatabase(Context ctx) {
		this.context = ctx;
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * stats1 is built over this same SQLiteDatabase, so calls and stats rows go through one
	 * connection.
	 */
	public CallDatabase open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		stats1 = new Stats1(db, context);
		return this;
	}
	
	public void close() {
		try{
			dbHelper.close();
		} catch (SQLiteException e){
			Log.e("",e.toString());
		}
	}

	public long insertEntry(Cursor c) {
		// The cursor must expose _id, number, name, date, duration and type columns; date must be
		// a numeric epoch value as text, since it is parsed with Long.parseLong.
		String androidId = c.getString(c.getColumnIndex("_id")).trim();
		// Returns -1 without writing anything when androidids already holds this id.
		if (isStored(androidId))
			return -1;
		else{
			//On essaye d'inserer les donnees dans la base
			ContentValues initialValues = new ContentValues();
			String number = c.getString(c.getColumnIndex("number")).trim();
			String name = c.getString(c.getColumnIndex("name"));
			String date = c.getString(c.getColumnIndex("date")).trim();
			String duration = c.getString(c.getColumnIndex("duration")).trim();
			String type = c.getString(c.getColumnIndex("type")).trim();
			// hour and epoch must read the raw epoch value before date is overwritten with its
			// formatted form.
			String hour = Utils.epochToHour(Long.parseLong(date));
	    	String epoch = date;
	    	date = Utils.epochToDate(Long.parseLong(date));
	    	
	    	// On mets les valeurs pas conventionnel en chaine
	    	if (name == null || name.equals("null"))
	    		name = context.getResources().getString(R.string.no_name);
	    	if (number.equals("-1"))
	        		{
	    			name = context.getResources().getString(R.string.unknown_call);
	        		number = context.getResources().getString(R.string.no_number);	        		
	        		}
	    	
	    	initialValues.put(KEY_ANDROID_ID , androidId);
	    	// The same ContentValues is reused: it already holds android_id when it goes into
	    	// androidids, so the calls row below also carries android_id.
	    	db.insert(TABLE_ANDIDS, null, initialValues);
	    	initialValues.put(KEY_CACHED_NAME, name);
			initialValues.put(KEY_DATE, date);
			initialValues.put(KEY_DURATION, duration);
			initialValues.put(KEY_TYPE, type);
			initialValues.put(KEY_HOUR, hour);
			initialValues.put(KEY_NUMBER, number);
			initialValues.put(KEY_EPOCH, epoch);
			
			//On insert cette meme ligne dans les stats1
			stats1.insertTable(number, date, duration, type, name);
			// Returns the new calls row id, or -1 if SQLite rejects the insert.
			return db.insert(TABLE_CALLS, null, initialValues);
		}
	}
	
	public void synchroDB(Cursor c){
		
		//On recupere le CachedName
		String androidId = c.getString(c.getColumnIndex("_id")).trim();
		String where = KEY_ANDROID_ID + "='" + androidId+"'";
		String[] columns = {KEY_ANDROID_ID, KEY_CACHED_NAME};
		Cursor c_tmp = db.query(TABLE_CALLS, columns, where, null, null, null, null, null);
		
		// S'il n'y a pas le cached name dans cet entre
		if (c_tmp.getCount() <= 0){
			// On recherche l'ancienne entree pour la supprimer
			db.delete(TABLE_ANDIDS, KEY_ANDROID_ID + "='" + androidId+"'", null);
			
			insertEntry(c);
			
		}
		c_tmp.close();
	}
	
	public boolean deleteEntry(long rowId) {
		return db.delete(TABLE_CALLS, KEY_ID + "=" + rowId, null) > 0;
	}
	
	public Cursor getAllEntries() {
		return db.query(TABLE_CALLS, new String[] {KEY_ID, KEY_ANDROID_ID,
				KEY_CACHED_NAME, KEY_HOUR, KEY_EPOCH, KEY_DATE, KEY_DURATION, KEY_TYPE,
				KEY_NUMBER}, null, null, null, null, null);
	}
	
	public Cursor getEntryFromAndroidID(String android_id) throws SQLException {
		Cursor c = db.query(true, TABLE_ANDIDS, new String[] { KEY_ID,
				KEY_ANDROID_ID }, KEY_ANDROID_ID + "=" + android_id.trim(), null, null, null, null, null);
		// moveToFirst places the cursor on its first row, when there is one, before it is
		// returned.
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	
	public boolean updateEntry(long rowId, String cached_name, String cached_number_type, String date,
			String duration, String type, String newAck, String number, String android_id) {
		ContentValues args = new ContentValues();
		args.put(KEY_CACHED_NAME, cached_name);
		args.put(KEY_CACHED_NUMBER_TYPE, cached_number_type);
		args.put(KEY_DATE, date);
		args.put(KEY_DURATION, duration);
		args.put(KEY_TYPE, type);
		args.put(KEY_NEW, newAck);
		args.put(KEY_NUMBER, number);
		args.put(KEY_ANDROID_ID, android_id);
		return db.update(TABLE_CALLS, args, KEY_ID + "=" + rowId, null) > 0;
	}
	
	public Cursor getTable(String selection, String groupBy, String orderBy){		
		
		// The columns to select
		String[] columns = {
				KEY_ID, 
				KEY_DATE, 
				KEY_HOUR, 
				KEY_DURATION, 
				KEY_EPOCH, 
				KEY_TYPE, 
				KEY_NUMBER, 
				KEY_CACHED_NAME
				};
		
		// selection = clause WHERE
		// groupBy = clause GROUP BY
		// orderBy = clause ORDER BY
		return db.query(TABLE_CALLS, columns, selection, null, groupBy, null, orderBy, null);
		
	}
	
	public void deleteDB(){
		// Calling onUpgrade directly drops the calls, stats1 and androidids tables and recreates
		// them empty.
		dbHelper.onUpgrade(db,1,2);
	}
	
	public boolean isStored(String android_id){
		Cursor c = getEntryFromAndroidID(android_id);
		// Any matching androidids row counts as stored; the cursor is closed here, so callers get
		// only the boolean.
		boolean stored = c.getCount()>0;
		c.close();
		return stored;
	}
	
	public Cursor getStats1(String selection, String groupBy, String orderBy){
		return stats1.getTable(selection, groupBy, orderBy);
	}
	
	public Stats1 getStats1(){
		return stats1;
	}
	
	public boolean deleteContact(Contact contact) {
		
		// On va chercher le contact dans la DB
		String selection = KEY_CACHED_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(contact.getName()));
		// Rows are found by cached name. Each one is then deleted only if its number is the
		// no_number text or PhoneNumberUtils.compare matches it with the contact's number.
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
                	 db.delete(TABLE_CALLS, KEY_ID + "='" + id + "'", null);
            	 }
             } while (dbCallCursor.moveToNext());
         }
		 dbCallCursor.close();
		 // true means at least one row had the name, even if no number matched and nothing was
		 // deleted.
		 return find;
	}
	
	public boolean deleteDatabase(){
		// Clears only the calls table; stats1 and androidids keep their rows, so isStored still
		// finds the old ids and insertEntry skips them.
		return db.delete(TABLE_CALLS, null, null) > 0;
	}
	
	// Permet de gerer la base de donnee
	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context context;
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		// On creer les tables
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the calls, stats1 and androidids tables from the FieldsDatabase statements.
			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE_STATS1);
			db.execSQL(DATABASE_CREATE_ANDIDS);
		}

		// On cree la nouvelle base de donnee
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			try {
				// Each drop uses IF EXISTS, so the rebuild also runs when a table is absent; all
				// stored data is lost.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS1);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANDIDS);
			} catch (SQLException e) { Log.e(TAG,"On upgrade------------======" + e); }
			onCreate(db);
		}
	}
}
