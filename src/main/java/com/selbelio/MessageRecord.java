package com.selbelio;

/**
 * One message. id is its chat's id; data holds the picture marker or ""; type is "in" or "out";
 * mediaPath holds " " while a voice note is awaited, then its file path.
 */
public class MessageRecord {
    public String title;
    public String text;
    public String date;
    /**
     * This is the chat's row id, not the message's own id. It is a Long because it is null when no
     * chat had the title.
     */
    public Long id;
    public String data;
    public String type;
    public String mediaPath;

    public MessageRecord(String title, String text, String date, Long id, String data, String type, String mediaPath) {
        this.title = title;
        this.text = text;
        this.date = date;
        this.id = id;
        this.data = data;
        this.type = type;
        this.mediaPath = mediaPath;
    }
}
