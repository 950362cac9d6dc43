/*
 * Builds a pie chart of how all calls are shared among contacts, from the list serialized under
 * "contacts" in the intent. Each non-summary contact gets a slice sized by its total call
 * percentage. The slice is labelled with the name, or the number when the name equals the no-name
 * string, plus the rounded percentage. A final "others" slice takes what remains of 100. An empty
 * list adds no slices.
 */
package com.selvario.logcall;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Utils;
import com.selvario.logcall.view.CamembertView;

import java.util.ArrayList;

public class GrapheDistributionActivity extends Activity{
	
	private CamembertView gv;
	private TextView txt;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph);
		
		ArrayList<Contact> contacts = (ArrayList<Contact>) getIntent().getExtras().getSerializable("contacts");
		
		gv = (CamembertView) findViewById(R.id.graphe_view);
		float percentTotal = 0; 
		float percent;
		
		if (contacts.size() > 0)
		{
			Contact contact_tmp;
			String name;
			
			for(int i=0;i<contacts.size();i++)
			{
				contact_tmp = contacts.get(i);
				if (!contact_tmp.isSummary())
				{
					percent = Float.parseFloat(contact_tmp.getInfos().getTotalCallPercentage());
					percentTotal += percent;
					name = contact_tmp.getName();
					if (name.equals(getResources().getString(R.string.no_name)))
						name = contact_tmp.getNumber();
					gv.addPart(percent, name + " ("+Utils.roundDouble2(percent)+"%)");
				}
				
			}
			
			// Whatever the listed contacts do not cover goes to the last slice: contacts at 40 and
			// 25 leave 35 for "others".
			percentTotal = 100 - percentTotal;
			String others = getResources().getString(R.string.others);
			gv.addPart(percentTotal, others+ " ("+Utils.roundDouble2(percentTotal)+"%)");
		}
		
		// Création du titre 
		txt = (TextView) findViewById(R.id.txtView);
		txt.setText(getResources().getString(R.string.distribution_title));
	}
}
