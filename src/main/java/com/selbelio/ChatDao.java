package com.selbelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes chats and messages, one method per operation.
 */
public class ChatDao {
    /**
     * This order must match the cursor indexes 0 to 6 read in titles(); reordering one means
     * reordering the other.
     */
    private static final String TITLE_COLUMNS = "id, title, photo, count, date, number, status";
    /**
     * This order must match the cursor indexes 0 to 6 read in messages().
     */
    private static final String MESSAGE_COLUMNS = "title, text, date, chat_id, data, type, media_path";

    private final DatabaseHelper helper;

    public ChatDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * where is appended straight after "FROM titles", so it must be empty or start with a space.
     * Values go through the ? placeholders in args.
     */
    private ArrayList<TitleRecord> titles(String where, String... args) {
        ArrayList<TitleRecord> titles = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = db().rawQuery("SELECT " + TITLE_COLUMNS + " FROM titles" + where, args)) {
            while (c.moveToNext()) {
                titles.add(new TitleRecord(c.getInt(0), c.getString(1), c.getBlob(2), c.getInt(3),
                        c.getString(4), c.getString(5), c.getInt(6)));
            }
        }
        return titles;
    }

    /**
     * order is pasted into the SQL text; the callers here pass only "ASC" or "DESC".
     */
    private ArrayList<MessageRecord> messages(String title, String order) {
        ArrayList<MessageRecord> messages = new ArrayList<>();
        // Ordering by the autoincrement id gives insertion order. The "dd MM yyyy" date text would
        // not sort by time as a plain string.
        try (Cursor c = db().rawQuery("SELECT " + MESSAGE_COLUMNS + " FROM messages WHERE title = ? ORDER BY id " + order,
                new String[]{title})) {
            while (c.moveToNext()) {
                messages.add(new MessageRecord(c.getString(0), c.getString(1), c.getString(2), c.getLong(3),
                        c.getString(4), c.getString(5), c.getString(6)));
            }
        }
        return messages;
    }

    private ArrayList<String> lines(String table) {
        ArrayList<String> lines = new ArrayList<>();
        // table is pasted into the SQL, and only the two scratch table names are passed. There are
        // no placeholders, hence null args.
        try (Cursor c = db().rawQuery("SELECT line FROM " + table + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                lines.add(c.getString(0));
            }
        }
        return lines;
    }

    private void insertLine(String table, String line) {
        ContentValues values = new ContentValues();
        values.put("line", line);
        db().insert(table, null, values);
    }

    public ArrayList<TitleRecord> getAllTitles() {
        return titles("");
    }

    public ArrayList<TitleRecord> getTitlesByTitle(String title) {
        // Several chats may share a title; the callers below take the first row returned.
        return titles(" WHERE title = ?", title);
    }

    public void insertTitle(TitleRecord record) {
        ContentValues values = new ContentValues();
        values.put("title", record.title);
        values.put("photo", record.photo);
        values.put("count", record.count);
        values.put("date", record.date);
        values.put("number", record.number);
        values.put("status", record.status);
        db().insert("titles", null, values);
    }

    /**
     * Only the record's id and date are used.
     */
    public void updateTitleDateById(TitleRecord record) {
        updateLastMessageTime(record.id, record.date);
    }

    public void updateLastMessageTime(long id, String date) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        db().update("titles", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateTitlePhoto(TitleRecord record) {
        ContentValues values = new ContentValues();
        values.put("photo", record.photo);
        db().update("titles", values, "id = ?", new String[]{String.valueOf(record.id)});
    }

    public void setUnreadCount(int id, int count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        db().update("titles", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public int getUnreadCount(String title) {
        ArrayList<TitleRecord> titles = getTitlesByTitle(title);
        // Returns 0 both for an unknown title and for a chat with nothing unread.
        return titles.isEmpty() ? 0 : titles.get(0).count;
    }

    /** The chat's id, or null when no chat has that title. */
    public Long getChatId(String title) {
        ArrayList<TitleRecord> titles = getTitlesByTitle(title);
        // The int id is widened to Long. When titles repeat, the first match wins.
        return titles.isEmpty() ? null : (long) titles.get(0).id;
    }

    public void resetTitleCounts() {
        ContentValues values = new ContentValues();
        values.put("count", 0);
        // A null where clause resets every chat.
        db().update("titles", values, null, null);
    }

    public void deleteTitle(int id) {
        db().delete("titles", "id = ?", new String[]{String.valueOf(id)});
    }

    public void addMessage(MessageRecord message) {
        ContentValues values = new ContentValues();
        values.put("title", message.title);
        values.put("text", message.text);
        values.put("date", message.date);
        // MessageRecord.id is the chat's id, so it lands in chat_id; a null id stores NULL.
        values.put("chat_id", message.id);
        values.put("data", message.data);
        values.put("type", message.type);
        values.put("media_path", message.mediaPath);
        db().insert("messages", null, values);
    }

    /** The chat's messages, oldest first. */
    public ArrayList<MessageRecord> getMessages(String title) {
        return messages(title, "ASC");
    }

    /** The chat's messages, newest first. */
    public ArrayList<MessageRecord> getLastTextByTitle(String title) {
        return messages(title, "DESC");
    }

    public void deleteTextByTitleId(long id) {
        // Matches on chat_id, so messages stored with a NULL chat id are left in place.
        db().delete("messages", "chat_id = ?", new String[]{String.valueOf(id)});
    }

    /** The newest message still waiting for its voice note (media path " ") gets that path. */
    public void updateTextVoice(String path, Context context) {
        // MAX(id) picks only the latest row still holding " "; older waiting rows keep it. With no
        // waiting row, the subquery is NULL and nothing changes.
        db().execSQL("UPDATE messages SET media_path = ? WHERE id = (SELECT MAX(id) FROM messages WHERE media_path = ' ')",
                new Object[]{path});
    }

    public void recreateTemp() {
        // This deletes rows only. AUTOINCREMENT ids keep rising, so ORDER BY id still follows
        // insertion order.
        db().delete("temp_lines", null, null);
    }

    public void recreateTempOld() {
        db().delete("temp_old_lines", null, null);
    }

    public void insertTempLine(String text) {
        insertLine("temp_lines", text);
    }

    public void insertTempOldLine(String line) {
        insertLine("temp_old_lines", line);
    }

    public ArrayList<String> getTempLines() {
        return lines("temp_lines");
    }

    public ArrayList<String> getTempOldLines() {
        return lines("temp_old_lines");
    }
}
