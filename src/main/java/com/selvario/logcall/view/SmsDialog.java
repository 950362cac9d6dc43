/*
 * Shows a dialog that sends one text to several recipients typed in a comma-separated field that
 * autocompletes from the contacts. onCreate copies the values given to the constructor into the
 * inflated views and attaches a contacts cursor adapter. Picking a suggestion inserts "name
 * (number)", which getNumbers later reduces to the number. Send splits the field, sends the text
 * to each recipient through SmsManager and dismisses the dialog. onStop releases the cursor.
 */
package com.selvario.logcall.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.telephony.gsm.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.logcall.R;

import java.util.ArrayList;

public class SmsDialog extends Dialog implements View.OnClickListener {
	private MultiAutoCompleteTextView numero;
	private EditText contenu;
	private Button send;
	private Button cancel;
	private Context context;
	private String txtContenu;
	private String txtDestinataire;
	private ContentResolver contentResolver;
	/**
	 * Column order matters: the adapter reads the number at index 3 and the name at index 5 of
	 * rows from this projection.
	 */
	private static final String[] PEOPLE_PROJECTION = new String[] {
		Contacts.People._ID,                         // 0
		Contacts.People.PRIMARY_PHONE_ID,            // 1
		Contacts.People.TYPE,                        // 2
		Contacts.People.NUMBER,                      // 3
		Contacts.People.LABEL,                       // 4
		Contacts.People.NAME,                        // 5
	};
	
	/**
	 * Only stores its arguments; the views exist only after onCreate, which fills them from these
	 * values.
	 */
	public SmsDialog(Context context,ContentResolver contentResolver, String txtDestinataire, String txtContenu) {
		super(context);
		this.context=context;
		this.contentResolver = contentResolver;
		this.txtContenu=txtContenu;
		this.txtDestinataire=txtDestinataire;
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog);
		setTitle("Send SMS to");
		numero=(MultiAutoCompleteTextView)findViewById(R.id.numero);
		contenu=(EditText)findViewById(R.id.contenu);
		send=(Button)findViewById(R.id.send);
		cancel=(Button)findViewById(R.id.cancel);
		send.setText("Send");
		cancel.setText("Cancel");
		contenu.setText(this.txtContenu);
		numero.setText(this.txtDestinataire);
		send.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// Autocompletion des destinataires depuis les contacts
		Cursor peopleCursor = contentResolver.query(Contacts.People.CONTENT_URI,
				PEOPLE_PROJECTION, null, null, "name ASC");
		NumeroListAdapter contactadapter = new NumeroListAdapter(context, peopleCursor);
		numero.setAdapter(contactadapter);
		// CommaTokenizer lets several recipients be completed in turn, adding a comma after each
		// choice, which is the separator getNumbers splits on.
		numero.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is gone: the contacts cursor that the recipient field completes from is closed.
		((CursorAdapter) numero.getAdapter()).changeCursor(null);
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.send :
				// The field is read at click time, so edits made after opening count; an empty
				// field gives an empty list, nothing is sent, and the dialog still closes.
				ArrayList<String> numeros = getNumbers();
				sendSMS(numeros);
				this.dismiss();
				break;
			case R.id.cancel:
				this.cancel();
			default:
				break;
		}
		
	}
	/**
	 * Works only after onCreate, because contenu is null until the layout is inflated.
	 */
	public void setMessage(String txt) {
		contenu.setText(txt);
	}

	public void sendSMS(ArrayList<String> numeros) {
		SmsManager m = SmsManager.getDefault();
		// One sent intent is built and reused for every recipient.
		PendingIntent pi = PendingIntent.getActivity(context, 0,
	            new Intent(context, SmsDialog.class), 0);
		ArrayList<PendingIntent> piList= new ArrayList<PendingIntent>(5);
		piList.add(pi);
		for(String num : numeros){
			// divideMessage splits long text into parts that each fit one SMS; no delivery intents
			// are requested.
			m.sendMultipartTextMessage(num, null, m.divideMessage(contenu.getText().toString()), piList, null);
			Toast.makeText(context, context.getResources().getString(R.string.sms_sent) + 
					" " + num, Toast.LENGTH_LONG ).show();
		}
		
	}	
	// Decoupe le champ destinataire sur les virgules
	private ArrayList<String> getNumbers() {
		// Each entry between commas is trimmed; a "name (number)" entry, as the field is filled
		// and completed, gives the number in its brackets, and blank entries are dropped.
		ArrayList<String> numeros = new ArrayList<String>(5);
		String nums = numero.getText().toString();
		int begin = 0;
		int end = 0;
		// For "Ann (0612), 555, " the loop takes "Ann (0612)", then " 555", then " " once no comma
		// is left.
		while(nums.length() > 0){
			begin = 0;
			end = nums.indexOf(",");
			if(end==-1){
				numeros.add(nums);
				break;
			}else{
				numeros.add(nums.substring(begin, end));
			}
			nums = nums.substring(end+1, nums.length());
		}
		// Walking backwards lets remove(i) drop an entry without shifting the ones not yet
		// visited. With the example above, the result is "0612" and "555".
		for (int i = numeros.size() - 1; i >= 0; i--) {
			String num = numeros.get(i).trim();
			if (num.endsWith(")") && num.contains("("))
				num = num.substring(num.lastIndexOf("(") + 1, num.length() - 1).trim();
			if (num.length() == 0) numeros.remove(i); else numeros.set(i, num);
		}
		
		return numeros;
	}
	
	/**
	 * Every row both shows and completes as "name (number)". When the number column is null, the
	 * no_number string resource is used in its place.
	 */
	public static class NumeroListAdapter extends CursorAdapter implements
			Filterable {
		private ContentResolver mContent;
		private Context context;

		public NumeroListAdapter(Context context, Cursor c) {
			super(context, c);
			mContent = context.getContentResolver();
			this.context = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);

			String nom = cursor.getString(5);// Contact name
			String num = cursor.getString(3);// Number
			
			if(num == null) {
				num = context.getResources().getString(R.string.no_number);
			}
			String aff = nom + " (" + num + ")";
			view.setText(aff);
			view.setTextSize(14);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String nom = cursor.getString(5);// Contact name
			String num = cursor.getString(3);// Number
			if(num == null) {
				num = context.getResources().getString(R.string.no_number);
			}
			String aff = nom + " (" + num + ")";
			((TextView) view).setText(aff);
		}

		@Override
		public String convertToString(Cursor cursor) {
			String nom = cursor.getString(5);// Contact name
			String num = cursor.getString(3);// Number
			if(num == null) {
				num = context.getResources().getString(R.string.no_number);
			}
			String aff = nom + " (" + num + ")";
			return aff;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (getFilterQueryProvider() != null) {
				getFilterQueryProvider().runQuery(constraint);
			}

			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("UPPER(");
				buffer.append(Contacts.PeopleColumns.NAME);
				buffer.append(") GLOB ?");
				args = new String[] { constraint.toString().toUpperCase() + "*" };
			}

			return mContent.query(Contacts.People.CONTENT_URI,
					PEOPLE_PROJECTION,
					buffer == null ? null : buffer.toString(), args,
					Contacts.People.DEFAULT_SORT_ORDER);
		}
	}

	 
	
}
