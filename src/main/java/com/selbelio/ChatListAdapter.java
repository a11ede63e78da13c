/*
 * Backs a list of chat titles with one row per TitleRecord, a set of selected positions and
 * removal that also reaches the database. getView builds a new row on every call, asks ChatDao for
 * the last message of that title, and fills in the time, a preview of the text, the unread count
 * and the photo. Selection is kept in a SparseBooleanArray keyed by row position, so it does not
 * follow items when the list changes; callers should clear it after removeChat or setChats.
 */
package com.selbelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter {
    Context context;
    ArrayList<TitleRecord> chats;
    /**
     * Holds only true entries: selecting a position stores it and deselecting deletes it, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    ChatDao chatDao;
    public static DatabaseHelper database;

    public ChatListAdapter(Context context, int layoutId, ArrayList<TitleRecord> chats) {
        super(context, layoutId, chats);
        this.context = context;
        this.chats = chats;
        selectedItems = new SparseBooleanArray();
        // Each new adapter replaces the shared static helper; the DAO built on the next line keeps
        // this instance.
        database = new DatabaseHelper(context, 1);
        chatDao = new ChatDao(database);

    }

    /**
     * Scratch storage for getView's last-message query; it is reset to an empty list before each
     * row so a failed query leaves that row without a preview instead of showing the previous
     * row's.
     */
    ArrayList<MessageRecord> messages = new ArrayList<>();

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    /**
     * SparseBooleanArray.get returns false for absent keys, so toggling a position that was never
     * selected selects it.
     */
    public void toggleSelection(int position) {
        setSelection(position, !selectedItems.get(position));
    }

    public void setSelection(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, selected);
        } else {
            selectedItems.delete(position);
        }

        notifyDataSetChanged();
    }

    /**
     * The row leaves the in-memory list first; database failures are swallowed, so the row
     * disappears even if deleting its title or texts fails.
     */
    public void removeChat(TitleRecord chat) {
        chats.remove(chat);
        try {
            chatDao.deleteTitle(chat.id);
            chatDao.deleteTextByTitleId(chat.id);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps the reference without copying it, so later removeChat calls change the caller's list;
     * getCount and getChat read this field.
     */
    public void setChats(ArrayList<TitleRecord> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    public TitleRecord getChat(int position) {
        return chats.get(position);
    }

    /**
     * Allocates a new array rather than clearing the old one, so an array obtained earlier from
     * getSelectedItems keeps its old entries.
     */
    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    @SuppressLint({"SetTextI18n", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a fresh row is inflated every time.
        @SuppressLint({"ViewHolder", "InflateParams"}) View rowView = inflater.inflate(R.layout.adapter_chat, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.Itemname);
        EmojiconTextView extView = (EmojiconTextView) rowView.findViewById(R.id.txtEmojicon);
        TextView time = (TextView) rowView.findViewById(R.id.textView1);
        TextView count = (TextView) rowView.findViewById(R.id.textView2);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

        TitleRecord chat = chats.get(position);
        Log.e("titttt", chat.title + ":__:" + ("" + chat.title).length());
        messages = new ArrayList<>();
        try {
            messages = chatDao.getLastTextByTitle("" + chat.title);
        } catch (Exception e) {
        }
        // Only the first returned message is used; with none, the time and preview keep the
        // layout's default text.
        if (messages.size() > 0) {
            String dateTime = messages.get(0).date;
            try {
                // Shows what follows the first comma, e.g. "ab,cd" becomes "cd"; with no comma
                // indexOf gives -1 and the whole string is shown.
                time.setText(dateTime.substring(dateTime.indexOf(",") + 1));
            } catch (Exception e) {
            }
            String text = messages.get(0).text;
            // Texts longer than 27 characters become "Image" when they contain the image folder
            // path, otherwise they are cut to 27 characters plus "..."; if a line break falls
            // inside those 27, the cut moves to before the first break.
            if (text.length() > 27) {
                if (text.contains("storage/emulated/0/WhatsApp/Media/WhatsApp Images")) {

                    extView.setText("Image");
                } else {
                    try {
                        extView.setText(text.substring(0, 27) + "...");
                    } catch (Exception e) {
                    }

                    String newLine = System.getProperty("line.separator");
                    if (text.substring(0, 27).contains(newLine)) {
                        try {
                            extView.setText(text.substring(0, text.indexOf(newLine)) + "...");
                        } catch (Exception e) {
                        }

                    }
                }
            } else {

                // Short texts are cut at the first line break, so a multi-line message shows only
                // its first line followed by "...".
                String newLine = System.getProperty("line.separator");
                if (text.contains(newLine)) {
                    try {
                        extView.setText(text.substring(0, text.indexOf(newLine)) + "...");
                    } catch (Exception e) {
                    }
                } else {
                    extView.setText(text);

                }
            }
        }
        // Unread rows show the count and tint the time with the primary colour; rows with zero or
        // fewer unread hide the count but keep its space.
        if (chat.count > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText("" + chat.count);
            time.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            count.setVisibility(View.INVISIBLE);
            time.setTextColor(Color.parseColor("#888888"));
        }
        txtTitle.setText(chat.title);
        if (chat != null && chat.photo != null) {
            // The photo bytes are decoded on the main thread each time the row is built; rows
            // without a photo keep the layout's default icon.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(chat.photo, 0, chat.photo.length));

        }
        return rowView;
    }

    @Override
    public void remove(Object object) {
        // Sends ArrayAdapter.remove through removeChat so the database rows go too; an argument
        // that is not a TitleRecord throws ClassCastException.
        removeChat((TitleRecord) object);
    }
}
