/*
 * Static helpers for the call-log screens. They convert between epoch milliseconds and date or
 * time text, format durations, look up contacts through the legacy Contacts provider, and
 * aggregate call statistics per contact. getContactList reads grouped rows from CallDatabase and
 * uses existsContact to merge rows that resolve to the same contact. It accumulates durations and
 * counts as decimal strings and leaves grand totals in the static TOTAL_ fields, which it resets
 * on each call. The other helpers round doubles, map call type codes to localized labels, and
 * persist either a settings string in a private file or an int under the key "lastID" in a
 * SharedPreferences file.
 */
package com.selvario.logcall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.selvario.logcall.R;
import com.selvario.logcall.databases.CallDatabase;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	
	 
	/**
	 * Grand totals written by getContactList: summed seconds for TOTAL_OUT and TOTAL_IN, and
	 * summed missed-call counts for TOTAL_MISSED, all as decimal strings. They keep whatever the
	 * last call left and are null before the first call.
	 */
	public static String TOTAL_OUT;
	public static String TOTAL_IN;
	public static String TOTAL_MISSED;
	/**
	 * Pattern shared by epochToDate and dateToEpoch, so a date formatted by one parses back in the
	 * other, to midnight of that day in the default time zone.
	 */
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	
	/** Convertie l'epoche time pour obtenir la date */
	public static String epochToDate(long epoch){
		// Formats in the default time zone, so the day shown for an instant depends on the
		// device's zone.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
		String result = sdf.format(new Date(epoch));
		return result;
	}
	
	/**
	 * Parses "yyyy-MM-dd" into milliseconds at the start of that day in the default time zone. A
	 * string that does not parse has its stack trace printed and gives 0.
	 */
	public static long dateToEpoch(String myDate){
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE); 
		Date date;
		long result = 0;
		try {
			date = sdf.parse(myDate);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/** Convertie l'epoche time pour obtenir l'heure */
	public static String epochToHour(long epoch){
		// 24-hour clock in the default time zone, with no date part: calls at the same minute on
		// different days give the same text.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String result = sdf.format(new Date(epoch));
		return result;
	}
	
	/** convertie des secondes en heures, min, sec */
	public static String secToHours(long dureeSec){
		// Minutes and seconds come from formatting the duration as an instant in UTC, so no zone
		// offset shifts them, and hours are computed separately so they do not wrap at 24. For
		// example, 3725 gives "1:02:05". Hours are not zero-padded.
		Date d1 = new Date(dureeSec*1000);
		SimpleDateFormat sdf2 = new SimpleDateFormat("mm:ss");
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		String strMnSec = sdf2.format(d1);
		String heure = String.valueOf(dureeSec/60/60);
		String result = heure + ":" + strMnSec;
		return result;
	}
	
	/** Get the list of the contacts */
	public static ArrayList<Contact> getContactsPhone(Activity act){
		// Reads name and number from the legacy People table, sorted by name, into Contact
		// objects. A query that throws is logged and leaves the cursor null, so the result is an
		// empty list. The activity manages the cursor, and it is not closed here.
		Cursor curseur = null;
		String [] projection = new String[] {
				People.NAME,
				People.NUMBER
		};
		ArrayList<Contact> contacts = new ArrayList<Contact>(50);
		try {
			curseur = act.managedQuery(People.CONTENT_URI, projection, null, null, People.NAME+" ASC");
		} catch (Exception e) {
			Log.e("getContacts", e.toString());
		}
		
		// moveToFirst is false on an empty result, so no Contact is built.
		if (curseur != null && curseur.moveToFirst()) {
			do{
				String nom = curseur.getString(curseur.getColumnIndex(People.NAME));
				String number = curseur.getString(curseur.getColumnIndex(People.NUMBER));
				Contact c = new Contact(nom, number);
				contacts.add(c);
			}while(curseur.moveToNext()); // Other entries in the contact list...
		}
		return contacts;
	}
	
	/**
	 * Returns the index of the first entry in list that matches contact, or -1 if none does. An
	 * entry matches in three cases: it has no name and exactly the same number string; its number
	 * equals the no_number resource text and its name equals the contact's name; or it has a name
	 * and PhoneNumberUtils.compare judges the two numbers equal, which tolerates formatting
	 * differences. Every entry's number is dereferenced, so entries need a non-null number.
	 */
	public static int existsContact(Contact contact, ArrayList<Contact> list, Context context){
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).getName();
			String number = list.get(i).getNumber();
			
			// && binds tighter than ||, so this condition is three alternatives joined by ||.
			if((name == null || name.equals("")) && number.equals(contact.getNumber())
					||
					(number.equals(context.getResources().getString(R.string.no_number)) && name.equals(contact.getName())
							|| (name!=null && PhoneNumberUtils.compare(	number, contact.getNumber())))
					)
				return i;

		}
		return -1;
	}
	
	/**
	 * Return a list of call with all the informations : OUT, IN, MISSED CALL ...
	 * 
	 * @param dbCall Le helper
	 */
	public static ArrayList<Contact> getContactList(CallDatabase dbCall, Context context) {
		// Totals are reset first, so they describe only the rows read by this call.
		TOTAL_OUT = "0";
		TOTAL_IN = "0";
		TOTAL_MISSED = "0";
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		// Opens the database and closes it, after the cursor, before returning. A null or
		// non-numeric duration or count makes Long.parseLong throw NumberFormatException out of
		// this method.
		dbCall.open();
		Cursor c = dbCall.getStats1(null, null, null);
		if(c.moveToFirst()){
			// Pour chaque contact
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
				String since = c.getString(c.getColumnIndex("date"));
				
				Contact tmp = new Contact(name, number);
				// Several rows may resolve to the same contact, so when an entry already exists
				// its running sums are read back and continued.
				int pos = Utils.existsContact(tmp, contactList, context);

				if(pos >= 0) {
					// Si on a déjà un élément à mettre à à jour
					in =  contactList.get(pos).getInfos().getInDuration();
					out =  contactList.get(pos).getInfos().getOutDuration();
					miss =  contactList.get(pos).getInfos().getMissCount();
					inCount = contactList.get(pos).getInfos().getInCount();
					outCount = contactList.get(pos).getInfos().getOutCount();
					outOkCount = contactList.get(pos).getInfos().getOutOkCount();
				}

				// Only the branch for the row's type adds to that type's duration or count. For
				// example, an existing in of "120" plus a row of type IN with duration "30" gives
				// in = "150" and adds 30 to TOTAL_IN. A type matching none of the three constants
				// adds nothing here.
				if(type.equals(TypeCalls.IN)){
					// IN
					in = String.valueOf(Long.parseLong(in) + Long.parseLong(duration));
					inCount = String.valueOf(Long.parseLong(inCount) + Long.parseLong(count_in));
					TOTAL_IN = String.valueOf(Long.parseLong(duration) + Long.parseLong(TOTAL_IN));
				} else if(type.equals(TypeCalls.OUT)){
					// OUT
					out = String.valueOf(Long.parseLong(out) + Long.parseLong(duration));
					outCount = String.valueOf(Long.parseLong(outCount) + Long.parseLong(count_out));
					TOTAL_OUT = String.valueOf(Long.parseLong(duration) + Long.parseLong(TOTAL_OUT));
				} else if(type.equals(TypeCalls.MISS)){
					// MISSED
					miss = String.valueOf(Long.parseLong(miss) + Long.parseLong(count_miss));
					TOTAL_MISSED = String.valueOf(Long.parseLong(TOTAL_MISSED) + Long.parseLong(count_miss));
				}
				// count_out_ok is added for every row, whatever its type.
				outOkCount = String.valueOf(Long.parseLong(outOkCount) + Long.parseLong(count_out_ok));
				// Maj de la liste ou creation d'un nouvel element
				if(pos >= 0){
					// The rebuilt Infos takes the date of the current row as since.
					contactList.get(pos).updateInfos(new Infos(out, in, miss, inCount, outCount, outOkCount, since));
				}else{
					tmp.setInfos(new Infos(out, in, miss, inCount, outCount, outOkCount, since));
					contactList.add(tmp);
				}

			}while(c.moveToNext());

			// Add summary at the end
			String txtSummary = context.getResources().getString(R.string.summary);
			// The summary entry comes last, has an empty number and carries only the three totals.
			// It is appended only when the cursor had rows, so an empty table gives an empty list.
			Contact summary = new Contact(txtSummary, "", new Infos(TOTAL_OUT, TOTAL_IN, TOTAL_MISSED));
			summary.setSummary(true);
			contactList.add(summary);
		}
		c.close();
		dbCall.close();
		return contactList;
	}	
	
	public static String getContactNameFromNumber(String num, Context context) {
	    // Falls back to the number itself when no phone entry matches.
	    String name=num;

	    // define the columns I want the query to return
	    String[] projection = new String[] {
	        Phones.DISPLAY_NAME,
	        Phones.NUMBER};

	    // encode the phone number and build the filter URI
	    Uri contactUri = Uri.withAppendedPath(Phones.CONTENT_FILTER_URL, Uri.encode(num));

	    // query time
	    Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);

	    // When several entries share the number, only the first row's display name is used.
	    if(c.moveToFirst()) {
	        name = c.getString(c.getColumnIndex(Phones.DISPLAY_NAME));
	    }
	    c.close();

	    return name;
	}
	
	/**
	 * Rounds to two decimals away from zero (ROUND_UP). For example, 1.231 gives 1.24, -1.231
	 * gives -1.24, and 2.5 stays 2.5.
	 */
	public static double roundDouble(double val) {
		BigDecimal bd = new BigDecimal(val);
        bd = bd.setScale(2, BigDecimal.ROUND_UP);
        return bd.doubleValue();
	}

	public static double roundDouble2(double val) {
		// "#.00" rounds half-even to two decimals using the default locale: 3.14159 formats as
		// "3.14", and 0.5 as ".50", which parses back to 0.5. Where the locale's decimal separator
		// is a comma, the text does not parse and the catch falls back to roundDouble.
		String pattern = "#.00";
		DecimalFormat fmt = new DecimalFormat(pattern);
		double res = val;
		try {
			res = Double.parseDouble(fmt.format(val));
		} catch (NumberFormatException nbex) {
			// Cannot parse the formatted value
			res = Utils.roundDouble(val);
		}
		return res;
	}

	/**
	 * Returns the localized label for the IN, MISS or OUT code, and any other value unchanged;
	 * type must not be null.
	 */
	public static String convertTypeCall(String type, Context context){
		if(type.equals(TypeCalls.IN)) {
			type = context.getResources().getString(R.string.type_in);
		} else if(type.equals(TypeCalls.MISS)) {
			type = context.getResources().getString(R.string.type_miss);
		} else if(type.equals(TypeCalls.OUT)) {
			type = context.getResources().getString(R.string.type_out);
		}
		return type;
	}

	
	/**
	 * Writes configs to the app-private file FILENAME using the platform's default charset.
	 * Failures are printed and not rethrown, so a caller cannot tell that a write failed.
	 */
	public static void writeSettings(Context context,String configs, String FILENAME){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			// The file is overwritten on every call.
			fOut 	= context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			osw 	= new OutputStreamWriter(fOut);
			osw.write(configs);
			osw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The writer is closed before the stream it wraps.
				if (osw != null)
					osw.close();
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Returns the whole file as text, null when the file is missing or unreadable, and an empty
	 * string for an empty file.
	 */
	public static String readSettings(Context context,String FILENAME){
		FileInputStream fin 	= null;
		InputStreamReader isr 	= null;
		// The buffer size only sets how many characters each read takes, not a limit on file
		// length.
		char [] inputBuffer 	= new char[255];
		String data 			= null;
		try {
			fin 	= context.openFileInput(FILENAME);
			isr 	= new InputStreamReader(fin);
			// The whole file, in as many reads as it takes, and only the characters read.
			StringBuilder read = new StringBuilder();
			for (int n; (n = isr.read(inputBuffer)) > 0; )
				read.append(inputBuffer, 0, n);
			data 	= read.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if (isr != null)
					isr.close();
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * key names the SharedPreferences file, not the entry; the int is always stored under
	 * "lastID", and commit writes it synchronously.
	 */
	public static void savePreferences(Context context, int value, String key){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("lastID", value);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing has been saved in the file named by key.
	 */
	public static int retrievePreferences(Context context, String key){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);
		return mySharedPreferences.getInt("lastID", 0);
	}	
}
