package com.selbelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * contacts is static and holds the list currently shown, which may be filtered; allContacts holds
 * the full list.
 */
public class ContactSearchAdapter extends BaseAdapter implements Filterable {
    Context context;
    private ContactFilter contactFilter;
    String query = "";
    static ArrayList<Contact> contacts = new ArrayList<>();
    ArrayList<Contact> allContacts = new ArrayList<>();

    // Since we extend BaseAdapter it requires us to override 4 methods
    public ContactSearchAdapter(Context context,ArrayList<Contact> contacts) {
        this.context = context;
        // Both fields start as the caller's list object.
        ContactSearchAdapter.contacts = contacts;
        this.allContacts = contacts;
        getFilter();
    }

    /**
     * Returns the displayed list, which is the filtered subset after a search.
     */
    static ArrayList<Contact> getContacts() {
        return contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Filter getFilter() {
        if (contactFilter == null) {
            contactFilter = new ContactFilter();
        }
        return contactFilter;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create a new view instance for every object in our list of objects
        View itemView = inflater.inflate(R.layout.adapter_new_chat, null, true);
        TextView view = (TextView) itemView
                .findViewById(R.id.Itemname);
        Contact contact = contacts.get(position);
        // The matched name is shown lowercased, because the highlight markup is inserted into the
        // lowercased name.
        if (contact.name.toLowerCase().contains(query.toLowerCase())) {
            view.setText(Html.fromHtml(contact.name.toLowerCase().replace(query.toLowerCase(), "<b><font color=#00BFA5>"+query.toLowerCase()+"</font></b>")));
        } else
            view.setText(contact.name);
        if (contact.number.toLowerCase().contains(query.toLowerCase())) {
            contact.number.replace(query,"<b><font color=#00BFA5>"+query+"</font></b>");
        }
        return itemView;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // Every filter pass sorts a copy of the full list in Contact's natural order; this
            // runs off the UI thread, so the shown list changes only in publishResults.
            ArrayList<Contact> sorted = new ArrayList<>(allContacts);
            Collections.sort(sorted);
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Contact> matches = new ArrayList<>();
                for (Contact person : sorted) {
                    // A contact matches case-insensitively on either its name or its number.
                    if (person.name.toLowerCase().contains(constraint.toString().toLowerCase()) || person.number.toLowerCase().contains(constraint.toString().toLowerCase()))
                        matches.add(person);
                }

                result.count = matches.size();
                result.values = matches;

            } else {
                // An empty query yields the whole sorted list.
                result.count = sorted.size();
                result.values = sorted;
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The query is stored so getView can highlight it; a null constraint counts as an
            // empty query.
            query = constraint != null ? constraint.toString() : "";
            // Update the value of contacts based on filter results
            // The result list replaces the displayed list, and all rows are redrawn.
            contacts = (ArrayList<Contact>)results.values;
            notifyDataSetChanged();
        }
    }
}
