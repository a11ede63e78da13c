/*
 * Shows the stored chats, read through ChatDao over the static DatabaseHelper and sorted newest
 * first by their date strings, with an empty-state text view when there are none, plus banner and
 * interstitial ads. onResume reloads the list and sets the shared-preference flag
 * "chat_activity_is_open", which onPause clears; the local broadcast receiver for
 * "receive_notification" reloads through LoadChatsTask only while that flag is set. Tapping a row
 * opens MainActivityDetail and records that chat's title, number and id in preferences. Long-press
 * selection deletes chats after a confirmation, and the menu opens new-chat or settings screens or
 * runs MarkAllReadTask to reset counts.
 */
package com.selbelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Main2Activity extends AppCompatActivity {

    /**
     * Text shown in place of chatList when no chats exist; every reload path toggles the two views
     * together.
     */
    TextView emptyView;
    /**
     * Kept as a field so the listener can check isLoaded before showing it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Each call creates a new interstitial, requests an ad and shows it as soon as loading
     * completes.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(Main2Activity.this);
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        interstitialAd.loadAd(adRequest);
        // Prepare an Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show the interstitial once it is ready
                if (interstitialAd.isLoaded()) {
                    // The ad is shown the moment it loads, over whatever this activity displays at
                    // that time.
                    interstitialAd.show();
                }
            }
        });
    }



    /**
     * Looks the banner view up again and starts an asynchronous load with a default request.
     */
    public void  loadBannerAd(){


        bannerAd = (AdView) findViewById(R.id.adView1);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();




        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        bannerAd = (AdView) findViewById(R.id.adView1);
        loadBannerAd();
        loadInterstitialAd();
        // Storage read access is requested at runtime only on API 23 and above, and only while it
        // is missing; 36 is the request code passed with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 36);
        }

        // context must be assigned before the preference, DAO and listener code below, which all
        // read it.
        context = this;

        // Mode 0 is private to this app; the same file name is reopened in onResume.
        preferences = context.getSharedPreferences("prefren_shared", 0);
        preferences.getString("title_chat", "");
        preferences.getString("number_chat", "");
        preferences.getInt("id_chat", 0);
        preferences.getBoolean("chat_activity_is_open", false);
        preferences.getBoolean("voice_call_offline", false);
        preferences.getBoolean("finish_call_offline", false);
        // Both call flags are reset to false each time the activity is created; commit writes them
        // synchronously.
        preferences.edit()
                .putBoolean("voice_call_offline", false)
                .commit();
        preferences.edit()
                .putBoolean("finish_call_offline", false)
                .commit();

        emptyView = (TextView) findViewById(R.id.textView1);
        WhatsappNotificationHandler.goHomeIfWhatsappMissing(this);

        // Replaces the public static helper with a new one (version 1) on every creation; onResume
        // builds its DAO from this static field.
        dbHelper = new DatabaseHelper(context, 1);
        chatStore = new ChatDao(dbHelper);
        chatList = (ListView) findViewById(R.id.list);


        // The detail activity is launched asynchronously, after this handler returns, so the three
        // values committed below are in place when it starts.
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

                Intent messageIntent = new Intent(context, MainActivityDetail.class);
                startActivity(messageIntent);
                preferences.edit()
                        .putString("title_chat", chats.get(position).title)
                        .commit();
                preferences.edit()
                        .putString("number_chat", chats.get(position).number)
                        .commit();

                preferences.edit()
                        .putInt("id_chat", chats.get(position).id)
                        .commit();
            }

        });

        // In this mode a long press starts an action mode driven by the listener set below.
        chatList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        String packageName = getPackageName();
        // The package name is compared with a string decoded twice by ReplyUtils.decrypt; on
        // mismatch WhatsappNotificationHandler.closeActivity is called.
        if(!packageName.equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))){
            WhatsappNotificationHandler.closeActivity(this);
        }
        chatList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The title shows the current count, for example "3 Selected" after three rows are
                // checked.
                mode.setTitle(chatList.getCheckedItemCount() + " Selected");
                // The adapter keeps its own selection array, toggled in step with the list's
                // checked state and read when deleting.
                chatAdapter.toggleSelection(position);
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        new AlertDialog.Builder(context)
                                .setMessage("Delete chat selected")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Only entries whose value is true are removed, each
                                        // looked up by its adapter position key.
                                        SparseBooleanArray selected = chatAdapter.getSelectedItems();
                                        for (int i = (selected.size() - 1); i >= 0; i--) {
                                            if (selected.valueAt(i)) {
                                                TitleRecord selectedTitle = chatAdapter.getChat(selected.keyAt(i));
                                                chatAdapter.removeChat(selectedTitle);
                                            }
                                        }
                                        // Finishing the mode triggers onDestroyActionMode, which
                                        // clears the adapter's selection.
                                        mode.finish();
                                        // The list is read back from the store so it reflects the
                                        // deletions.
                                        chats = chatStore.getAllTitles();
                                        if (chats.size() == 0) {

                                            emptyView.setVisibility(View.VISIBLE);
                                            chatList.setVisibility(View.GONE);
                                        } else {

                                            // Pattern is day, month, year, then a 12-hour clock
                                            // with an AM/PM marker, so the marker decides order
                                            // between morning and evening times.
                                            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
                                            Collections.sort(chats, new Comparator<TitleRecord>() {
                                                @Override
                                                public int compare(TitleRecord o1, TitleRecord o2) {
                                                    return compareByDate(o1, o2);
                                                }

                                                // If either date string fails to parse, the
                                                // ParseException is caught and 0 is returned, so
                                                // those two chats count as equal and keep their
                                                // relative order in the stable sort.
                                                public int compareByDate(TitleRecord p1, TitleRecord p2) {
                                                    int result = 0;
                                                    try {
                                                        result = dateFormat.parse(p1.date).compareTo(dateFormat.parse(p2.date));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return result;
                                                }
                                            });
                                            // The sort leaves oldest first; reversing puts the
                                            // newest chat at the top.
                                            Collections.reverse(chats);

                                            emptyView.setVisibility(View.GONE);
                                            chatList.setVisibility(View.VISIBLE);
                                            // Here the existing adapter receives the new list
                                            // rather than being recreated as the other reload
                                            // paths do.
                                            chatAdapter.setChats(chats);
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();

                        // true marks the click as handled; deletion itself waits for the dialog's
                        // positive button.
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the action mode start with the delete menu.
                mode.getMenuInflater().inflate(R.menu.menu_delete_one, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs on every exit from the mode, after deletion or cancel alike, so no stale
                // selection carries over.
                chatAdapter.clearSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework the menu was not changed.
                return false;
            }
        });
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationReceiver,
                new IntentFilter("receive_notification"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    AdView bannerAd;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // context holds this activity, so this removes the registration made in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationReceiver);
        bannerAd.destroy();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.new_chat) {
            startActivity(new Intent(this, MainActivityNewChat.class));
            return true;
        }else if (id == R.id.read) {
            try {
                // The task gets an empty String array; this branch returns nothing itself and
                // falls through to the superclass call.
                new MarkAllReadTask().execute(new String[0]);
            } catch (Exception e) {


            }
        }else if (id == R.id.info) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the click handler's positions; reloads replace this reference rather than changing the
     * list in place.
     */
    ArrayList<TitleRecord> chats = new ArrayList<TitleRecord>();
    ListView chatList;
    ChatListAdapter chatAdapter;
    /**
     * Static so the receiver and tasks share it; onResume reopens the same file into it.
     */
    static SharedPreferences preferences;
    ChatDao chatStore;
    Context context;

    /**
     * Returns whatever AppPackageHelper.getAppPackageName gives for the passed context.
     */
    static String lookupChatKey(Context context) {
        return AppPackageHelper.getAppPackageName(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        // Clearing the flag makes the receiver ignore broadcasts while the activity is not in the
        // foreground.
        preferences.edit()
                .putBoolean("chat_activity_is_open", false)
                .commit();
    }
    /**
     * The receiver is registered in onCreate for "receive_notification", unregistered in onDestroy,
     * and only reloads when onResume has set the open flag.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (preferences.getBoolean("chat_activity_is_open", false)) {
                // The reload runs in a background task, so onReceive returns at once.
                new LoadChatsTask().execute(new String[0]);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A new DAO is created on each resume over the static helper that onCreate set.
        chatStore = new ChatDao(dbHelper);

        if (bannerAd != null) {
            bannerAd.resume();
        }

        preferences = getSharedPreferences("prefren_shared", 0);
        try {
            // Every notification this app posted is dismissed once the chat list is visible; any
            // failure is ignored.
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nManager.cancelAll();
        } catch (Exception e) {

        }
        // Set before loading so broadcasts arriving from here on trigger reloads.
        preferences.edit()
                .putBoolean("chat_activity_is_open", true)
                .commit();

        chats = chatStore.getAllTitles();

        // With zero chats no new adapter is set; the list is only hidden by the branch below.
        if (chats.size() > 0) {
            try {

                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
                Collections.sort(chats, new Comparator<TitleRecord>() {
                    @Override
                    public int compare(TitleRecord o1, TitleRecord o2) {
                        return compareByDate(o1, o2);
                    }

                    public int compareByDate(TitleRecord p1, TitleRecord p2) {
                        int result = 0;
                        try {
                            result = dateFormat.parse(p1.date).compareTo(dateFormat.parse(p2.date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                Collections.reverse(chats);
            } catch (Exception e) {
            }

            chatAdapter = new ChatListAdapter(context, R.layout.adapter_chat,
                    chats);

            chatList.setAdapter(chatAdapter);
        }

        if (chats.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
        } else {

            emptyView.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public and static, reassigned by each onCreate and read when DAOs are built.
     */
    public static DatabaseHelper dbHelper;

    /**
     * The progress dialog is built when the task is constructed, so context must already be set by
     * onCreate.
     */
    class MarkAllReadTask extends AsyncTask {

        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(Main2Activity.this.getString(R.string.waiting));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChats((String[]) params);
        }

        protected Boolean loadChats(String... arg0) {
            try {
                // Counts are reset on the background thread; any exception is swallowed and true
                // is still returned.
                chatStore.resetTitleCounts();

            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            refreshChats((Boolean) result);
        }

        protected void refreshChats(Boolean b) {
            // Runs on the main thread: dismisses the dialog, then reloads and sorts the list there
            // rather than in the background.
            super.onPostExecute(b);
            progressDialog.dismiss();
            chats = chatStore.getAllTitles();
            try {

                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
                Collections.sort(chats, new Comparator<TitleRecord>() {
                    @Override
                    public int compare(TitleRecord o1, TitleRecord o2) {
                        return compareByDate(o1, o2);
                    }

                    public int compareByDate(TitleRecord p1, TitleRecord p2) {
                        int result = 0;
                        try {
                            result = dateFormat.parse(p1.date).compareTo(dateFormat.parse(p2.date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                Collections.reverse(chats);
            } catch (Exception e) {
            }
            // A fresh adapter replaces the old one; the empty-view toggle is not updated on this
            // path.
            chatAdapter = new ChatListAdapter(context, R.layout.adapter_chat,
                    chats);
            chatList.setAdapter(chatAdapter);

        }
    }

    /**
     * Abstracts database interaction code out of UI thread.
     */
    class LoadChatsTask extends AsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the main thread.
         */
        ArrayList<TitleRecord> loaded;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChats((String[]) params);
        }

        protected Boolean loadChats(String... arg0) {
            // The list is read and sorted on a background thread; showChats hands it to the chats
            // field, which the item click handler reads, together with the adapter.
            loaded = chatStore.getAllTitles();
            try {

                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
                Collections.sort(loaded, new Comparator<TitleRecord>() {
                    @Override
                    public int compare(TitleRecord o1, TitleRecord o2) {
                        return compareByDate(o1, o2);
                    }

                    public int compareByDate(TitleRecord p1, TitleRecord p2) {
                        int result = 0;
                        try {
                            result = dateFormat.parse(p1.date).compareTo(dateFormat.parse(p2.date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
                // Newest first, matching the order used by onResume.
                Collections.reverse(loaded);
            } catch (Exception e) {
            }
            return true;
        }

        protected void showChats(Boolean b) {
            super.onPostExecute(b);
            // chats and the adapter are swapped together on the main thread so click positions
            // match the displayed rows.
            chats = loaded;

                    chatAdapter = new ChatListAdapter(context, R.layout.adapter_chat,
                            chats);
                    chatList.setAdapter(chatAdapter);

                    // An empty result hides the list and shows the empty text, as onResume does.
                    if (chats.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        chatList.setVisibility(View.GONE);
                    } else {

                        emptyView.setVisibility(View.GONE);
                        chatList.setVisibility(View.VISIBLE);
                    }
                }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            // loadChats returns true whenever it completes, so the cast value is not checked in
            // showChats.
            showChats((Boolean) result);
        }
    }
}
