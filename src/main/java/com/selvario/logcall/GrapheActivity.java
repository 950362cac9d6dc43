/*
 * Shows one contact's call durations in two pie views. It reads the Contact serialized under
 * "contact" in the launching intent. Each view gets an incoming slice and an outgoing slice sized
 * from the contact's duration strings, then receives the contact itself. The title shows the name
 * and the number.
 */
package com.selvario.logcall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.view.CamembertView;

public class GrapheActivity extends Activity{
	
	private CamembertView gv;
	private CamembertView gv2;
	private TextView txt;
	private TextView txtInfo;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph);
		
		// Requires intent extras holding a Serializable Contact under "contact"; getExtras()
		// returns null when the intent carries no extras.
		Contact contact = (Contact) getIntent().getExtras().getSerializable("contact");
		
		// affichage du graphique 
		gv = (CamembertView) findViewById(R.id.graphe_view);
		// Durations are strings and must parse as floats, or Float.parseFloat throws
		// NumberFormatException.
		gv.addPart(Float.parseFloat(contact.getInfos().getInDuration()), getResources().getString(R.string.incoming_calls));
		gv.addPart(Float.parseFloat(contact.getInfos().getOutDuration()), getResources().getString(R.string.outgoing_calls));
		gv.addContact(contact);
		
		gv2 = (CamembertView) findViewById(R.id.graphe_view2);
		gv2.addPart(Float.parseFloat(contact.getInfos().getInDuration()), getResources().getString(R.string.incoming_calls));
		gv2.addPart(Float.parseFloat(contact.getInfos().getOutDuration()), getResources().getString(R.string.outgoing_calls));
		gv2.addContact(contact);
		
		txt = (TextView) findViewById(R.id.txtView);
		txt.setText(contact.getName() + "\n" + contact.getNumber());
		
		txtInfo = (TextView) findViewById(R.id.txtInfo);
	
	}
	
	
}
