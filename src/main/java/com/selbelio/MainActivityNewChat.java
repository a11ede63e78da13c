/*
 * Lists the senders of cached notifications so the user can pick one and open its conversation.
 * Every onResume and the refresh menu item run ChatLoadTask, which gathers the titles of cached
 * NotificationInfo entries that carry a summary action, sorts them and, back on the main thread,
 * attaches a new ContactSearchAdapter or shows the empty view. The search field filters that
 * adapter as its text changes. Tapping a row starts MainActivityDetail and writes title_chat, a
 * blank number_chat and, when the database knows the title, id_chat into shared preferences.
 */
package com.selbelio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivityNewChat extends AppCompatActivity {

    public static DatabaseHelper database;
    static SharedPreferences prefs;
    /**
     * Filled at click time from ContactSearchAdapter.getContacts, so a clicked position is
     * resolved against that list rather than against chatList.
     */
    ArrayList<Contact> chats;
    AdView adView;

    /**
     * Requests a default banner ad; onPause, onResume and onDestroy pause, resume and destroy this
     * same view.
     */
    public void loadAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Static and replaced as a whole by each ChatLoadTask run on its background thread;
     * onPostExecute reads it afterwards.
     */
    static ArrayList<Contact> chatList = new ArrayList<>();
    ListView chatListView;
    Context context;
    LinearLayout emptyView;
    ContactSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new_chat);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = (AdView) findViewById(R.id.adView);

        loadAd();

        database = new DatabaseHelper(this, 1);
        final ChatDao chatDao = new ChatDao(database);

        prefs = context.getSharedPreferences(
                "prefren_shared", Context.MODE_PRIVATE);
        emptyView = (LinearLayout) findViewById(R.id.linear);
        chatListView = (ListView) findViewById(R.id.list_view11);
        chatListView.setTextFilterEnabled(true);

        // adapter is still null at this point; the list gets a real adapter only when
        // ChatLoadTask.onPostExecute finds contacts.
        chatListView.setAdapter(adapter);

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                chats = ContactSearchAdapter.getContacts();
                Intent intent = new Intent(MainActivityNewChat.this.context, MainActivityDetail.class);
                // The new activity is created after this click handler returns, so the commits
                // below are written before it starts.
                startActivity(intent);
                prefs.edit().putString("title_chat", chats.get(position).name).commit();
                // number_chat is always cleared here because Contact entries from the notification
                // cache are built with an empty number.
                prefs.edit().putString("number_chat", "").commit();
                // Looked up by name and only the first match's id is stored; when nothing matches,
                // whatever id_chat held before stays in the preferences.
                if (chatDao.getTitlesByTitle(chats.get(position).name).size() > 0) {
                    prefs.edit().putInt("id_chat", chatDao.getTitlesByTitle(chats.get(position).name).get(0).id).commit();

                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);
        // The search view is wired up only when the inflated menu contains action_search.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    return false;
                }

            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // Looks up the SearchView's own text field by the support library's id to set the
            // hint. The search_plate lookup below does the same to clear the underline background.
            final EditText autoComplete = (EditText) searchView.findViewById(R.id.search_src_text);
            // Only the hint is set; the text watcher added below has empty callbacks, so filtering
            // is driven by the query listener.
            autoComplete.setHint("Search");
            autoComplete.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    try {
                        // Submitting filters with the full query text, the same way each keystroke
                        // does in onQueryTextChange.
                        adapter.getFilter().filter(s);
                    } catch (Exception e) {
                    }

                    // Returning true marks the submit as handled, so the SearchView does not
                    // launch its default search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // The null check matters because typing can begin before the first load
                        // has attached an adapter.
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);
                        }
                    } catch (Exception e) {

                    }
                    return true;
                }

            });
            // Links the view to the searchable configuration declared for this activity's
            // component.
            searchView.setSearchableInfo(((SearchManager) context
                    .getSystemService(Context.SEARCH_SERVICE))
                    .getSearchableInfo(getComponentName()));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad view created in onCreate.
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            state = true;
        } else if (item.getItemId() == R.id.refresh) {
            try {
                new ChatLoadTask().execute();
            } catch (Exception e) {
            }

        }
        // Any item not handled above, including refresh, is passed on to the superclass.
        return state || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 10 is handled; a denial of the first requested permission shows a
        // toast, while an empty result array shows nothing.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission needed in order to use Offline for WhatsApp", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        emptyView = (LinearLayout) findViewById(R.id.linear);
        // The task runs on every resume, so returning from a conversation reloads the list from
        // the notification cache.
        new ChatLoadTask().execute();
        prefs = context.getSharedPreferences(
                "prefren_shared", Context.MODE_PRIVATE);

    }

    /**
     * Loads contacts off the main thread between a blocking progress dialog in onPreExecute and
     * the list update in onPostExecute.
     */
    class ChatLoadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created with the task object, so each execute call needs a new ChatLoadTask, as both
         * callers do.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.waiting));
            // Neither back nor an outside touch closes the dialog; only onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Reads the singleton's cache from the background thread.
                HashMap<String, NotificationInfo> notifications = NotificationSender.getInstance().getCache();
                // Assigning a new list instead of clearing leaves the list held by the adapter on
                // screen untouched until onPostExecute replaces that adapter.
                chatList = new ArrayList<>();
                List<String> arrayListForKeys = new ArrayList<String>(notifications.keySet());

                for (int i = 0; i < arrayListForKeys.size(); i++) {
                    Object key = arrayListForKeys.get(i);

                    // Only entries with a summary action, the action NotificationReplier fires to
                    // reply, are listed; the second Contact argument is left empty.
                    if ((notifications.get(key)).getSummary() != null) {
                        chatList.add(new Contact((notifications.get(key)).getTitle(), ""));
                    }
                }
                // The order comes from Contact's own compareTo.
                Collections.sort(chatList);
                return true;
            } catch (Exception e) {
                // Failures also return true, so onPostExecute shows whatever chatList holds at
                // that point, possibly partly filled.
                return true;
            }
        }

        @SuppressLint("WrongConstant")
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            // An empty result shows the empty view and leaves the previous adapter attached.
            if (chatList.size() > 0) {
                emptyView.setVisibility(View.GONE);
                try {
                    adapter = new ContactSearchAdapter(context, chatList);
                    chatListView.setTextFilterEnabled(true);
                    chatListView.setAdapter(adapter);
                } catch (Exception e) {
                }


            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

    }
}
