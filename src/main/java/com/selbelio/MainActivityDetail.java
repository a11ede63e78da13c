/*
 * Shows one chat's stored messages in a scrolling list, with an emoji panel and a send action that
 * replies through a captured notification. The chat is chosen by the "title_chat" preference, and
 * ChatDao reads all of its messages into allMessages. Only a tail window starting at the static
 * loadOffset is shown in visibleMessages: the last 30 messages, or every unread one when there are
 * more than 30. A header button moves the window back 30 at a time. onResume and two local
 * broadcasts reload through LoadMessagesTask while the "chat_details_activity_is_open" preference
 * is true, and each exit path clears the unread count and sets "set_count".
 */
package com.selbelio;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivityDetail extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {



    /**
     * Every stored message of the current chat, oldest first as ChatDao returns them; replaced on
     * each reload or send.
     */
    ArrayList<MessageRecord> allMessages=new ArrayList<>();
    /**
     * The shown tail of allMessages from loadOffset to the end; when there are 30 or fewer
     * messages it is the same list object as allMessages, not a copy.
     */
    ArrayList<MessageRecord> visibleMessages=new ArrayList<>();
    InputMethodManager inputMethodManager;
    String messageText;
    MessageRecord newMessage;
    SharedPreferences prefs;
    EmojiconEditText messageInput;
    ImageButton emojiToggleButton,sendButton;
    FrameLayout emojiconsContainer;
    ListView chatListView;
    MessageAdapter chatAdapter;
    ChatDao chatRepository;
    public static DatabaseHelper dbHelper;
    /**
     * Handed to every MessageAdapter built here: 0 for the adapter made during onCreate, 1 for all
     * later ones.
     */
    int initialLoadDone = 0;
    Button loadMoreButton;
    /**
     * Guards the list header so the load-more button is added once per ListView.
     */
    boolean loadButtonAdded=false;
    /**
     * Set once older paging reaches index 0, so a later reload in LoadMessagesTask does not move
     * the window back to the last 30.
     */
    boolean allLoaded=false;
    boolean emojiPanelShown=false;
    ProgressDialog progressDialog;
    /**
     * Unread count read once in onCreate; it decides whether the first window covers more than 30
     * messages and limits when LoadMessagesTask resets the offset.
     */
    int messageCount=0;
    /**
     * Index in allMessages of the first shown message. Being static, it outlives this instance,
     * which is why onCreate always assigns it.
     */
    static int loadOffset=0;
    AdView adView;

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageInput, emojicon);
    }

    /**
     * The flag goes straight to EmojiconsFragment.newInstance; onCreate passes false, in line with
     * setUseSystemDefault(false) on the input.
     */
    void showEmojiPicker(boolean show){
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons,EmojiconsFragment.newInstance(show)).commit();
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void loadAd(){
        adView=((AdView) findViewById(R.id.adView22));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // Leaving by back clears the unread count for the "id_chat" row; a DAO failure is
        // swallowed, so "set_count" is still written.
        super.onBackPressed();
        try {
            chatRepository.setUnreadCount(prefs.getInt("id_chat",0), 0);
        } catch (Exception ignored){}
        prefs.edit().putBoolean("set_count",true).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_detail);
        // Assigned to a static field, so each new instance replaces the helper seen by other code.
        dbHelper = new DatabaseHelper(this,1);
        chatRepository= new ChatDao(dbHelper);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // closes the screen when the app's package name does not match the expected one
        if(!getPackageName().equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H"))))WhatsappNotificationHandler.closeActivity(this);
        emojiconsContainer=(FrameLayout)findViewById(R.id.emojicons);
        emojiToggleButton=(ImageButton)findViewById(R.id.imageButton33);
        sendButton=(ImageButton)findViewById(R.id.imageButton88);
        messageInput=(EmojiconEditText)findViewById(R.id.editEmojicon);
        messageInput.setUseSystemDefault(false);
        showEmojiPicker(false);
        chatListView=(ListView) findViewById(R.id.listView1);

        // The input gets focus and the keyboard is requested at start, while the emoji panel below
        // starts hidden.
        messageInput.requestFocusFromTouch();
        inputMethodManager =
                (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(messageInput, 0);
        emojiconsContainer.setVisibility(View.GONE);

        // Tapping the text field brings the keyboard back, so the panel is hidden and the toggle
        // shows the face icon again.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconsContainer.setVisibility(View.GONE);
                emojiToggleButton.setBackgroundResource(R.drawable.ic_tag_faces_black_24dp);
                emojiPanelShown=false;
            }
        });
        emojiToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Opening: the keyboard is hidden first and the panel appears 100 ms later, so both
             // are not shown together. Closing reverses this and restores the keyboard.
             if(!emojiPanelShown){
                 View view = MainActivityDetail.this.getCurrentFocus();
                 if (view != null) {
                     inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                 }
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         emojiconsContainer.setVisibility(View.VISIBLE);
                     }
                 }, 100);
                 emojiToggleButton.setBackgroundResource(R.drawable.ic_keyboard_black_24dp);
                 emojiPanelShown=true;
             }
                else {
                 emojiconsContainer.setVisibility(View.GONE);
                 inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                 inputMethodManager.showSoftInput(messageInput, 0);
                 emojiToggleButton.setBackgroundResource(R.drawable.ic_tag_faces_black_24dp);
                 emojiPanelShown=false;
             }

            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void	beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void	onTextChanged(CharSequence s, int start, int before, int count){
            }
        });
        // "set_count" stays false while this screen is open and is set true by each exit path
        // below.
        prefs = getSharedPreferences("prefren_shared", MODE_PRIVATE);
        prefs.edit().putBoolean("set_count",false).commit();
        prefs.edit().putBoolean("chat_details_activity_is_open",true).commit();
        adView=((AdView) findViewById(R.id.adView22));
        adView.setVisibility(View.VISIBLE);
        loadAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WhatsappNotificationHandler.goHomeIfWhatsappMissing(this);
        getSupportActionBar().setTitle(prefs.getString("title_chat", ""));
        try {
            // A failed read leaves messageCount at 0, so the window falls back to the last 30
            // messages.
            messageCount=chatRepository.getUnreadCount(prefs.getString("title_chat", ""));
        }catch(Exception ignored){}
        try {
            allMessages= chatRepository.getMessages(prefs.getString("title_chat", ""));

        }catch(Exception ignored){}
        try {
            // Example: 100 messages with 40 unread give loadOffset 60 and 40 shown rows; with 5
            // unread, loadOffset is 70 and 30 rows show. If the unread count exceeds the message
            // count, the offset is negative, subList throws, and visibleMessages stays empty.
            if(allMessages.size()>30) {
                if (!loadButtonAdded) {
                    loadMoreButton = new Button(this);
                        loadMoreButton.setText(getString(R.string.more_chat_load));
                    chatListView.addHeaderView(loadMoreButton);
                    loadButtonAdded=true;
                }
                    if(messageCount>30)
                        loadOffset=allMessages.size()-messageCount;
                    else
                        loadOffset=allMessages.size()-30;
                try {
                    visibleMessages = new ArrayList<>(allMessages.subList(loadOffset, allMessages.size()));
                }catch (Exception ignored){}
            }else{
                loadOffset=0;
                visibleMessages= allMessages;
            }
            // This first adapter receives initialLoadDone 0; the assignment of 1 comes after it.
            chatAdapter = new MessageAdapter(MainActivityDetail.this, visibleMessages, R.layout.adapter_details, prefs.getString("title_chat", ""), initialLoadDone, this);
            chatListView.setAdapter(chatAdapter);
            // With stackFromBottom the list opens at its newest rows, and NORMAL transcript mode
            // scrolls to new rows only when the user is already at the bottom.
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            chatListView.setStackFromBottom(true);
            // A long press copies the text of the row's txtEmojicon view to the clipboard and
            // confirms it with a toast.
            chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    NotificationHandler.copyTextToClipboard((TextView) view.findViewById(R.id.txtEmojicon),MainActivityDetail.this);
                    Toast.makeText(getBaseContext(), getString(R.string.textCopy), Toast.LENGTH_LONG).show();
                    return true;
                }
            });
            if (loadMoreButton != null)
                loadMoreButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View arg0) {
                    new LoadOlderMessagesTask().execute();

                }
            });
            initialLoadDone =1;
            // Jumps to the first unread row. The adapter count includes the header button when
            // present: 30 rows plus header and 5 unread give 31 - 1 - 5 = 25, the 25th data row,
            // which is the first unread one.
            if(chatListView.getAdapter().getCount()>0)
            chatListView.setSelection(chatListView.getAdapter().getCount() - 1 - chatRepository.getUnreadCount(prefs.getString("title_chat", "")));

        }catch(Exception ignored){}
        // Both receivers are registered on the local broadcast manager under the action names
        // "receive_notification" and "refresh_voice_pic", and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("receive_notification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_voice_pic"));



    }
    /**
     * Reloads the chat from the database off the UI thread and rebuilds the window on it. Run from
     * onResume and both broadcast receivers. Unlike onCreate, it reuses the existing adapter.
     */
    class LoadMessagesTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<MessageRecord> loaded;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(String... str) {
            loaded= new ArrayList<>();
            try{
            // A failed read leaves an empty list, so onPostExecute still runs and shows no rows
            // instead of stale ones. onPostExecute hands the list to allMessages on the UI thread.
            loaded= chatRepository.getMessages(prefs.getString("title_chat", ""));}catch (Exception err){}
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            allMessages = loaded;

            // The header may be missing if the chat first had 30 or fewer messages and has since
            // grown past 30.
            if(allMessages.size()>30) {
                if (!loadButtonAdded) {
                    loadMoreButton = new Button(MainActivityDetail.this);
                    loadMoreButton.setText(getString(R.string.more_chat_load));
                    loadMoreButton.setVisibility(View.VISIBLE);
                    chatListView.addHeaderView(loadMoreButton);
                    loadButtonAdded=true;
                }
                // Only sets a fresh offset when none is in effect, older pages were never fully
                // loaded and onCreate did not show more than 30 unread ones (offset 0 when all are
                // unread). A reload from onResume or a broadcast then keeps the window the user
                // widened with "load more". loadOffset is static; onCreate sets it for each chat
                // it opens.
                if (loadOffset == 0 && !allLoaded && messageCount <= 30) {
                    try {
                        loadOffset = allMessages.size() - 30;
                    } catch (Exception ignored) {}
                }
                // A window the user widened by paging back keeps its start, so newly arrived
                // messages are appended to it.
                try {
                    visibleMessages = new ArrayList<>(allMessages.subList(loadOffset, allMessages.size()));
                }catch (Exception ignored){}
                // The click listener is set again on every reload, replacing the earlier one on
                // the same button.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View arg0) {
                        new LoadOlderMessagesTask().execute();

                    }
                });
            }else{
                visibleMessages= allMessages;
            }
            // Requires the adapter created in onCreate; the new list replaces the old one inside
            // it.
            chatAdapter.setMessages(visibleMessages);
            if(chatListView.getAdapter().getCount()>0)
                try {
                    chatListView.setSelection(chatListView.getAdapter().getCount() - 1 - chatRepository.getUnreadCount(prefs.getString("title_chat", "")));
                }catch(Exception ignored){}
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Frees the ad view; the receivers are removed first so no reload starts on a destroyed
        // screen.
        adView.destroy();

    }
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageInput);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled like back: finish, clear the unread count, and set "set_count".
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                try {
                    chatRepository.setUnreadCount(prefs.getInt("id_chat",0), 0);
                } catch (Exception ignored){}
                prefs.edit().putBoolean("set_count",true).commit();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        // Clearing the open flag here makes both receivers ignore broadcasts while the screen is
        // not in front.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        View view = this.getCurrentFocus();
        if (view != null) {

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        prefs.edit().putBoolean("chat_details_activity_is_open",false).commit();
    }
    @Override
    protected void onResume() {
        // onResume also follows onCreate, so the list read synchronously there is read once more
        // here in the background.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        prefs = getSharedPreferences("prefren_shared", MODE_PRIVATE);

        prefs.edit().putBoolean("chat_details_activity_is_open",true).commit();
        try{
        new LoadMessagesTask().execute(); } catch (Exception ignored){}
    }
    @Override
    protected void onStart() {
        super.onStart();



    }

    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        try {
            chatRepository.setUnreadCount(prefs.getInt("id_chat",0), 0);
        } catch (Exception ignored){}
        prefs.edit().putBoolean("set_count",true).commit();
    }
    /**
     * Reloads only for broadcasts whose "package" extra is "com.whatsapp" and only while the open
     * flag is set in preferences.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName =intent.getStringExtra("package");
            prefs = getSharedPreferences("prefren_shared", MODE_PRIVATE);
            boolean chatDetailsIsOpen = prefs.getBoolean("chat_details_activity_is_open", false);
            if(chatDetailsIsOpen && packageName.equals("com.whatsapp")){
                try{
                new LoadMessagesTask().execute();}catch (Exception ignored){}
            }
        }
    };
    /**
     * Reloads for any broadcast of this action while the screen is open, with no package check.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                prefs = getSharedPreferences("prefren_shared", MODE_PRIVATE);

                boolean chatDetailsIsOpen = prefs.getBoolean("chat_details_activity_is_open", false);
                if(chatDetailsIsOpen){
                    new LoadMessagesTask().execute();
                }
        }
    };
    /**
     * Send handler for the reply button. The text is sent only if a stored NotificationInfo exists
     * for the trimmed chat title and NotificationReplier reports success; otherwise the wait
     * dialog is shown and the text stays in the input. On success the message is stored as "out",
     * and the list is rebuilt.
     */
    public void tryu(View v) {

        messageText=messageInput.getText().toString();
            if(messageInput.getText().length()>0 && AppPackageHelper.getAppPackageName(this).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))) {
                // Timestamp pattern: two-digit day, numeric month and year, then 12-hour time with
                // an AM/PM marker, in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy, hh:mm a",
                        Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                String waktu = sdf.format(new Date());
                try {
                    chatRepository.setUnreadCount(prefs.getInt("id_chat",0), 0);
                } catch (Exception ignored){}
                // The lookup uses the trimmed title while sendReply receives the untrimmed one.
                NotificationInfo notificationInfo=NotificationSender.getInstance().get(prefs.getString("title_chat", "").trim());
                NotificationReplier notificationReplier = new NotificationReplier(MainActivityDetail.this);
                if(notificationInfo!=null && notificationReplier.sendReply(prefs.getString("title_chat","") , messageText)){
                    if( AppPackageHelper.getAppPackageName(this).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H"))) ) {
                        chatRepository.updateLastMessageTime(chatRepository.getChatId(prefs.getString("title_chat", "")), waktu);
                        // The body is read again from the input rather than from messageText; both
                        // hold the same text at this point.
                        newMessage = new MessageRecord(prefs.getString("title_chat", ""), messageInput.getText().toString(), waktu, chatRepository.getChatId(prefs.getString("title_chat", "")), "", "out", "");
                        chatRepository.addMessage(newMessage);
                        allMessages = chatRepository.getMessages(prefs.getString("title_chat", ""));
                        // The window is reset to the last 30 here, dropping any older pages the
                        // user had opened; if the read returns null, the old visibleMessages
                        // stays.
                        if(allMessages!=null) {
                            if (allMessages.size() > 30) {
                                if (!loadButtonAdded) {
                                    loadMoreButton = new Button(this);
                                    loadMoreButton.setText(getString(R.string.more_chat_load));
                                    chatListView.addHeaderView(loadMoreButton);
                                    loadButtonAdded=true;
                                    loadMoreButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            new LoadOlderMessagesTask().execute();
                                        }
                                    });
                                }
                                    loadOffset = allMessages.size() - 30;
                                    visibleMessages = new ArrayList<>(allMessages.subList(loadOffset, allMessages.size()));

                            } else {
                                visibleMessages = allMessages;
                            }
                        }
                        chatAdapter = new MessageAdapter(MainActivityDetail.this, visibleMessages, R.layout.adapter_details, prefs.getString("title_chat", ""), initialLoadDone, this);
                        chatListView.setAdapter(chatAdapter);
                        messageInput.setText("");
                    }
                }
                else{
                    ReplyUtils.showReplyWaitDialog(this);
                }



            }

    }

    /**
     * Pages the window 30 messages further back while a progress dialog blocks input. The list
     * work is posted to the UI thread with runOnUiThread, and onPostExecute then restores the
     * scroll position from previousOffset.
     */
    class LoadOlderMessagesTask extends AsyncTask<Void, Void, Void> {
        int previousOffset;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so it stays until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MainActivityDetail.this);
            progressDialog.setMessage(getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: offset 70 becomes 40; offset 20 is clamped to 0, which hides the
                    // button and sets allLoaded.
                    previousOffset = loadOffset; // save current offset
                    loadOffset -= 30;
                    if (loadOffset < 0) {
                        loadOffset = 0;
                    }
                    if (loadOffset == 0) {
                        loadMoreButton.setVisibility(View.GONE);
                        allLoaded = true;
                    }
                    try {
                        visibleMessages = new ArrayList<>(allMessages.subList(loadOffset, allMessages.size()));
                        // A new adapter is set instead of updating the old one, so the list loses
                        // its scroll position until onPostExecute sets it.
                        chatAdapter = new MessageAdapter(MainActivityDetail.this, visibleMessages, R.layout.adapter_details, prefs.getString("title_chat", ""), initialLoadDone, MainActivityDetail.this);
                        chatListView.setAdapter(chatAdapter);
                    }catch (Exception ignored){}
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            try {
                // Keeps the previous top message in view. With 100 messages and offset 70 moved to
                // 40, 60 rows show and 60 - (100 - 70 - 1) = 31: the message at index 70 is row 30
                // of the window, position 31 after the header.
                chatListView.setSelection(visibleMessages.size()-(allMessages.size()-previousOffset-1));
            }catch (Exception ignored){}
        }
    }


}
