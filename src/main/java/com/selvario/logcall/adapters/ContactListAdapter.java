/*
 * Backs a contact list view. Contacts holds the rows being shown, and ContactsTmp holds the full
 * list taken at construction. searchContact rebuilds Contacts from that full list, keeping only
 * matches. getView sorts Contacts before binding a row, so positions always follow the sorted
 * order. Each row shows the name, the number, a red rank and the totals from the contact's Infos.
 */
package com.selvario.logcall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvario.logcall.R;
import com.selvario.logcall.utils.Contact;
import com.selvario.logcall.utils.Infos;
import com.selvario.logcall.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactListAdapter extends BaseAdapter {

    private ArrayList<Contact> Contacts, ContactsTmp;
    private Context mContext;

    public ContactListAdapter(Context c, ArrayList<Contact> at) {
        mContext = c;
        this.Contacts = at;
        // The ArrayList clone is shallow: both lists share the same Contact objects, but later
        // removals from Contacts leave ContactsTmp whole.
        this.ContactsTmp = (ArrayList<Contact>) at.clone();
    }

    public int getCount() {
        return Contacts.size();
    }

    public Object getItem(int position) {
        return Contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    @SuppressWarnings("unchecked")
	public void searchContact(CharSequence sub){
    	String toSearch = sub.toString().toLowerCase();
    	// i tracks the index in Contacts of the current ContactTmp; after remove(i--), the i++
    	// leaves i on the element that slid into the freed slot. Example: for [A, B, C] where only
    	// B fails, i is 0, then 1, then 1 again for C. An empty search keeps every contact, since
    	// every string contains "".
    	int i =0;
    	this.Contacts = (ArrayList<Contact>) ContactsTmp.clone();
    	for (Contact ContactTmp : ContactsTmp){
    		if (ContactTmp == null)
    			continue;
    		String name = ContactTmp.getName().toLowerCase();
    		String number = ContactTmp.getNumber().toLowerCase();
    		// A contact stays if either its lowercased name or its lowercased number contains the
    		// search text.
    		if (!name.contains(toSearch) && !number.contains(toSearch))
    			Contacts.remove(i--);
    		i++;
    	}
    }

    // POUR CHAQUE ROW
    public View getView(int position, View convertView, ViewGroup parent) {
        // On trie la liste
        Collections.sort(Contacts, Collections.reverseOrder());
        // On recupere les differents champs
        Contact ContactTmp = Contacts.get(position);
        String name = ContactTmp.getName();
        String num = ContactTmp.getNumber();
        Infos info = ContactTmp.getInfos();
        // On charge le layout
        RelativeLayout row;
        if (convertView == null) {
            row = new RelativeLayout(mContext);
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.listview_contact_list, row, true);
        } else
            row = (RelativeLayout) convertView;
        // On recupere les differents objets du layout
        TextView nomView = (TextView) row.findViewById(R.id.nomLV);
        TextView numView = (TextView) row.findViewById(R.id.numLV);
        TextView positionView = (TextView) row.findViewById(R.id.positionLV);
        
        // On les remplis
        nomView.setText(name);
        numView.setText(num);
        getResumeLite(info, row);
        // Row 0 and summary rows leave the rank blank; any other row shows its position, e.g. the
        // fourth row shows 3.
        if (!ContactTmp.isSummary() && position > 0) {
            positionView.setText(position+"");
            positionView.setTextColor(Color.RED);
        }
        else
            positionView.setText("");

        // Couleur alternee une ligne sur deux
        if (position%2 == 1)
			row.setBackgroundColor(Color.rgb(242, 245, 169));
		else
			row.setBackgroundColor(Color.rgb(247, 248, 224));
        return row;
    }
    
    private void getResumeLite(Infos info, RelativeLayout row){    	
    	TextView inValue = (TextView)row.findViewById(R.id.recu_val);
    	TextView outValue = (TextView)row.findViewById(R.id.emis_val);
    	TextView missValue = (TextView)row.findViewById(R.id.miss_val);    	
    	TextView totalValue= (TextView)row.findViewById(R.id.total_val);

    	// Durations are seconds stored as text, so a non-numeric value makes Long.parseLong throw
    	// NumberFormatException. The total adds in and out seconds before formatting; missed calls
    	// add nothing to it.
    	inValue.setText(" \t"+Utils.secToHours(Long.parseLong(info.getInDuration())));
        outValue.setText(" \t"+Utils.secToHours(Long.parseLong(info.getOutDuration())));
        missValue.setText(" \t"+info.getMissCount()+"\n");
        totalValue.setText(" \t"+Utils.secToHours(Long.parseLong(info.getInDuration()) + 
        		Long.parseLong(info.getOutDuration())));
    }
}
