package com.selbelio;

/**
 * One chat: its title, the sender's icon as PNG bytes (or null), the unread count, the date of its
 * last message in the "dd MM yyyy, hh:mm a" form, the number, and status 1 for a group, 0 otherwise.
 */
public class TitleRecord {
    /**
     * An int here, while MessageRecord carries the chat id as a Long.
     */
    public int id;
    public String title;
    public byte[] photo;
    public int count;
    public String date;
    public String number;
    public int status;

    /**
     * id 0 marks a record not yet stored; insertTitle leaves id out so the database assigns it.
     */
    public TitleRecord(String title, byte[] photo, int count, String date, String number, int status) {
        this(0, title, photo, count, date, number, status);
    }

    public TitleRecord(int id, String title, byte[] photo, int count, String date, String number, int status) {
        this.id = id;
        this.title = title;
        this.photo = photo;
        this.count = count;
        this.date = date;
        this.number = number;
        this.status = status;
    }
}
