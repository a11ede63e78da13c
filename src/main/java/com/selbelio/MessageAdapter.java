/*
 * Shows one conversation as a list of chat bubbles backed by its own MessageRecord list, not
 * ArrayAdapter's internal list. Each row is built from its record: image, gallery-image or
 * voice-note rows get an icon and a click action, and a date header appears where the day changes.
 * An unread-count banner, read from the database through ChatDao, marks where unread messages
 * start. Removing a message updates both the list and the database.
 */
package com.selbelio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.load.MainActivityLoadImage;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends ArrayAdapter {

    ArrayList<MessageRecord> messages;
    Context context;
    String phoneNumber;
    int unreadMode;
    /**
     * Static, so each new adapter replaces the helper shared by every instance.
     */
    public  static DatabaseHelper dbHelper;
    ChatDao chatDao;
    Activity activity;

    public MessageAdapter(Context context, ArrayList<MessageRecord> messages,int resourceID,String phoneNumber,int unreadMode,Activity activity){
        // The superclass gets no items; getCount and getItem are overridden to use messages
        // instead.
        super(context,resourceID);
        this.context = context;
        this.messages = messages;
        this.phoneNumber = phoneNumber;
        this.unreadMode = unreadMode;
        MessageAdapter.dbHelper = new DatabaseHelper(context, 1);
        chatDao = new ChatDao(dbHelper);
        this.activity = activity;
    }

    public MessageRecord getMessage(int position){
        return messages.get(position);
    }

    /**
     * The record leaves the list even when the database delete throws, because that exception is
     * swallowed.
     */
    public void removeMessage(MessageRecord message) {
        messages.remove(message);
        try {
            this.chatDao.deleteTextByTitleId(message.id);
        }catch (Exception ex){}
        this.notifyDataSetChanged();
    }

    public void setMessages(ArrayList<MessageRecord>messages) {
        // Keeps the caller's list object rather than copying it, so later changes to it show on
        // the next redraw.
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =(LayoutInflater) context .getSystemService(Context. LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View applistView = inflater.inflate(R.layout.adapter_details, null,true);
        EmojiconTextView  txtTitle = applistView.findViewById(R.id.txtEmojicon);
        TextView datetextView = applistView.findViewById(R.id.textViewdate);
        TextView unreadtextView = applistView.findViewById(R.id.textViewunread);
        ImageView imageView = applistView.findViewById(R.id.imageView1);
        LinearLayout unreadRow = applistView.findViewById(R.id.lin1);
        LinearLayout dateRow = applistView.findViewById(R.id.lin2);
        LinearLayout lintext = applistView.findViewById(R.id.lin_chat);
        TextView timeView = applistView.findViewById(R.id.textdate);
        MessageRecord message = messages.get(position);
        String data = message.data;
            // Records whose data holds this marker get a placeholder gallery icon. The character
            // with code point 128247 is removed from the caption.
            if ( message.data.toString().contains("imagewhatsappwahtsappimage@#")){
                imageView.setVisibility(View.VISIBLE);
                try {
                    txtTitle.setText(message.text.replace(new String(Character.toChars(128247)), ""));
                }catch(Exception e){}
                try {
                    imageView.setImageResource(R.drawable.ic_menu_gallery);
                }catch(Exception e){
                    imageView.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(message.text.toString());
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // From API 23 the viewer opens only if read-storage permission is
                            // granted. Otherwise a toast is shown and the permission is requested
                            // with request code 2. Older versions open the viewer directly.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    activity.startActivity(new Intent(context,MainActivityLoadImage.class));
                                }else {
                                    Toast.makeText(context,"can't open,Permission denied",Toast.LENGTH_SHORT).show();
                                    final String [] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                    activity.requestPermissions(permissions,2);
                                }
                            } else {
                                activity.startActivity(new Intent(context,MainActivityLoadImage.class));
                            }
                        }catch(Exception e){}
                    }
                });
            }else if (message.data.toString().contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images")) {
                // Data holding a path in the WhatsApp Images folder is shown as a thumbnail. If
                // decoding fails for any reason, the icon is hidden and the full text shown
                // instead.
                imageView.setVisibility(View.VISIBLE);
                try {
                    txtTitle.setText(message.text.replace(new String(Character.toChars(128247)), ""));
                }catch(Exception e){}
                try {
                    ImageUtils.loadThumbnail(imageView, data.toString());
                }catch(Exception e){
                    imageView.setVisibility(View.GONE);
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(message.text.toString());
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // context is cast to Activity here, so tapping does nothing unless the
                            // adapter was built with an Activity.
                            NotificationHandler.openFile((Activity) context, data);
                        }catch(Exception e){}
                    }
                });
            }else{
                imageView.setVisibility(View.GONE);
                // A voice-note media path turns the centred icon back on and makes the whole
                // bubble open the player. A failure there shows a toast.
                if (message.mediaPath.toString().contains("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/")){
                    imageView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    para.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(para);
                    lintext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                NotificationHandler.openPlayActivity((Activity) context,  message.mediaPath);
                            }catch(Exception e){Toast.makeText(context,"your phone is not supported yet",Toast.LENGTH_LONG).show();}
                        }
                    });
                }
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(message.text.toString());
            }
            // message.date must hold a comma: the part before it is the day and the part after it
            // the time. The day matches "Today" only when it uses this same dd MM yyyy form.
            String todayDateLocal = new SimpleDateFormat("dd MM yyyy").format(new Date());
            String messageDateLocal = message.date.substring(0, message.date.indexOf(","));
            String finalDateLocal = todayDateLocal.equals(messageDateLocal) ? "Today" : messageDateLocal;
            try {
                timeView.setText(message.date.substring(message.date.indexOf(",")+1));
            }catch(Exception e){}
            // The date header shows on the first row and on any row whose day differs from the row
            // above, so each day's messages share one header.
            if (position != 0 && message.date.substring(0, message.date.indexOf(",")).equals(messages.get(
                    position - 1).date.substring(0, messages.get(position - 1).date.indexOf(",")))) {
                datetextView.setVisibility(View.GONE);
                dateRow.setVisibility(View.GONE);
            }else{
                datetextView.setVisibility(View.VISIBLE);
                dateRow.setVisibility(View.VISIBLE);
                datetextView.setText(finalDateLocal);
            }
            int titleCount = 0;
            try {
                // The unread count is read from the database for every row drawn. Any error leaves
                // it at 0, which hides the banner.
                titleCount = this.chatDao.getUnreadCount(phoneNumber);
            }catch(Exception e){}
            // The banner sits on the first of the last titleCount rows and only when unreadMode is
            // 0. With 10 messages and 3 unread, row 7 shows "3 UNREAD MESSAGES" and its date
            // header is hidden.
            if (titleCount > 0 && this.messages.size() - titleCount == position && unreadMode == 0){
                unreadtextView.setVisibility(View.VISIBLE);
                String unreadText = titleCount + " UNREAD MESSAGES";
                unreadtextView.setText(unreadText);
                datetextView.setVisibility(View.GONE);
                dateRow.setVisibility(View.GONE);
                unreadRow.setVisibility(View.VISIBLE);
            }else{unreadtextView.setVisibility(View.GONE); unreadRow.setVisibility(View.GONE);
            }
            // Outgoing bubbles get the send background and right alignment with the wide margin on
            // the left. Incoming ones keep the layout's background with the wide margin on the
            // right. Margins are in pixels.
            if (message.type.equals("out")){
                lintext.setBackgroundResource(R.drawable.baground_send_message);
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) lintext.getLayoutParams();
                para.gravity = Gravity.RIGHT;
                para.setMargins(110,0,20,10);
                lintext.setLayoutParams(para);
            }else{
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) lintext.getLayoutParams();
                para.setMargins(20,0,110,10);
                lintext.setLayoutParams(para);
            }
        return applistView;
    }

    @Override
    public void remove(Object object) {
        // Routing ArrayAdapter's remove through removeMessage deletes the stored record too.
        removeMessage((MessageRecord) object);
    }

}
