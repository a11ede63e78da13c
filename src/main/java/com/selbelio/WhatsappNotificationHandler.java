package com.selbelio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns posted WhatsApp notifications into stored titles and messages and a local broadcast, and
 * holds the helpers for leaving the current activity.
 */
public class WhatsappNotificationHandler
{
    /**
     * Holds the most recent notification handed to handleNotification, whatever its package.
     */
    static android.service.notification.StatusBarNotification lastNotification=null;

    /**
     * True only when the system's enabled listener list is non-null and contains this app's
     * package name.
     */
    public static boolean isNotificationListenerEnabled(Context context)
    {
        // A null setting becomes an empty string, so the contains check further down never sees
        // null.
        String enabledListeners=android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_notification_listeners")!=null?android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_notification_listeners"):"";
        if(android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_notification_listeners")!=null && enabledListeners.contains(context.getApplicationContext().getPackageName()))
           return true;
       return false;
    }


    /**
     * Only "com.whatsapp" notifications are processed. A single-message notification takes the
     * title/text branch, and a multi-line notification takes the EXTRA_TEXT_LINES branch. Each
     * message that is kept goes to saveAndNotifyReply. The local broadcast is sent on every
     * WhatsApp notification, even when nothing was stored.
     */
    static void handleNotification(Context context, android.service.notification.StatusBarNotification sbn) 
    {
        // Stored before the package check, so it also holds notifications from other apps.
        lastNotification=sbn;
        DatabaseHelper helper=new DatabaseHelper(context,1);
        ChatDao dao=new ChatDao(helper);
        String pkg = sbn.getPackageName();
        byte[] img=null;
        if (pkg.equals("com.whatsapp"))
        {
            Log.w("ffffffff","enterrr notifi");
            // Runs before the package gate below, so this call happens even when the gate returns
            // early.
            NotificationHandler.handleNotification(context, lastNotification);
            String ticker="";
            String text="";
            String title="";
            // tickerText may be null; ticker then stays "", and every later ticker.contains("@")
            // test is false.
            if(sbn.getNotification().tickerText!=null)
            ticker=sbn.getNotification().tickerText.toString();
            // Set when the text holds ": " followed by the camera or microphone emoji.
            // saveAndNotifyReply then treats the message as both a picture and a voice message.
            Boolean duplicatePict=false;
            // only continue when the app's package matches the expected one
            if(!AppPackageHelper.getAppPackageName(context).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))) return;
            Bundle extras = sbn.getNotification().extras;
            // The sender's large icon is stored as lossless PNG bytes; img stays null when there
            // is no icon.
            Bitmap bitmap = sbn.getNotification().largeIcon;
            if(bitmap!=null)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                img = stream.toByteArray();
            }
            Date date = new Date(sbn.getNotification().when);
            // Day month year, 12-hour clock, in the device's default zone, for example "05 03
            // 2021, 07:45 PM". Locale.US fixes the AM/PM text.
            SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
            format.setTimeZone(TimeZone.getDefault());
            String dateText = format.format(date);
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if(AppPackageHelper.getAppPackageName(context).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H"))))
            {

                // No text lines means a single-message notification, so title and text are read
                // directly.
                if(lines==null || lines.length<=0)
                {
                    if (android.os.Build.VERSION.SDK_INT > 20) // Lollipop
                    {
                        // On API 21 and up, a notification with no bigText is ignored completely.
                        if (extras.getCharSequence("android.bigText") == null)
                        {
                            return;
                        }
                        title = extras.getString(Notification.EXTRA_TITLE);
                        CharSequence line = extras.getCharSequence(Notification.EXTRA_TEXT);
                        text= " " + line.toString();
                        if (text.contains(": " + new String(Character.toChars(0x1F4F7))) || text.contains(": " + new String(Character.toChars(0x1F3A4))))
                        {
                            duplicatePict=true;
                        }
                        try
                        {
                            // The temp tables are rebuilt, so after a single message they hold
                            // only that message. The multi-line branch later compares against
                            // this.
                            dao.recreateTemp();
                            dao.recreateTempOld();
                        }
                        catch (Exception e){}

                        text=text.trim();
                        // A ticker containing "@" marks a group. The text is "sender: message", so
                        // the title becomes "sender @ group" and the text keeps only what follows
                        // ": ". Example: "Ann: hi" in group "Team" gives "Ann @ Team" and "hi". A
                        // group text with no ":" keeps the group title and its whole text.
                        if (ticker.contains("@") && text.contains(":"))
                        {
                            try
                            {
                                // Any failure here is swallowed, and the stored lines are then
                                // skipped.
                                dao.insertTempLine(text.substring(text.indexOf(":") + 2));
                                // The old-lines table keeps "title,text" pairs so the multi-line
                                // branch can tell which messages were already handled.
                                dao.insertTempOldLine(text.substring(0, text.indexOf(":")).trim() + " @ " + title.trim() + "," + text.substring(text.indexOf(":") + 2));
                            }
                            catch (Exception ex){}
                            try{title = text.substring(0, text.indexOf(":")).trim() + " @ " + title.trim();}catch (Exception ex){}
                            try{text = text.substring(text.indexOf(":") + 2);}catch (Exception ex){}

                        }
                        else
                        {
                            title = title.trim();
                            try{
                                dao.insertTempLine(text);
                                dao.insertTempOldLine(title + "," + text);}catch (Exception e){}
                        }
                        saveAndNotifyReply(context, title, ticker, text, img, dateText, duplicatePict, pkg);
                    }
                    else
                    {
                        // On API 20 and below there is no bigText check. The title is not
                        // rewritten for groups here, but the stored old line still uses the
                        // "sender @ title" form.
                        title = extras.getString(Notification.EXTRA_TITLE);
                        CharSequence line = extras.getCharSequence(Notification.EXTRA_TEXT);
                        // A notification with no text, such as a summary, is ignored.
                        if (line == null) return;
                        text= " " + line.toString();
                        if (text.contains(": " + new String(Character.toChars(0x1F4F7))) || text.contains(": " + new String(Character.toChars(0x1F3A4))))
                        {
                            duplicatePict=true;
                        }
                        try
                        {
                            dao.recreateTemp();
                            dao.recreateTempOld();
                        }
                        catch (Exception e){}

                        text=text.trim();
                        if (ticker.contains("@"))
                        {
                            try
                            {
                                dao.insertTempLine(text.substring(text.indexOf(":") + 2));
                                dao.insertTempOldLine(text.substring(0, text.indexOf(":")).trim() + " @ " + title.trim() + "," + text.substring(text.indexOf(":") + 2));
                            }
                            catch (Exception e){}
                        }
                        else
                        {
                            title = title.trim();
                            try{
                                dao.insertTempLine(text);
                                dao.insertTempOldLine(title + "," + text);}catch (Exception ex){}
                        }
                        saveAndNotifyReply(context, title, ticker, text, img, dateText, duplicatePict, pkg);
                    }
                }
                else
                {
                    // The lines in a multi-line notification include messages already shown
                    // before. Only lines not found in the previous temp snapshot are saved.
                    String line;
                    ArrayList<String> tempLines=new ArrayList<>();
                    ArrayList<String> tempOldLines=new ArrayList<>();
                    try
                    {
                        // The snapshot is taken before recreateTemp clears the table. Reversing
                        // these two steps would make every line look new.
                        tempLines=dao.getTempLines();
                        tempOldLines=dao.getTempOldLines();
                    }
                    catch (Exception e){}
                    try
                    {
                        dao.recreateTemp();
                    }
                    catch (Exception e){}
                    // If any line already contains " @ ", its title is taken as is and the group
                    // name from the ticker is not added a second time.
                    boolean noGroupMessages = true;
                    for (int i = 0; i < lines.length; i++)
                    {
                        if (("" + lines[i]).contains(" @ "))
                        {
                            noGroupMessages = false;
                            break;
                        }
                    }
                    for (int i = 0; i < lines.length; i++)
                    {
                        line = "" + lines[i];
                        boolean addAll=false;
                        // A line without ": " is skipped in groups. Otherwise the notification
                        // title becomes its sender.
                        if (!line.contains(": "))
                        {
                            if (ticker.contains("@"))
                            {
                                continue;
                            }
                            else
                            {
                                title = extras.getString(Notification.EXTRA_TITLE);
                            }
                        }
                        else
                        {
                            try
                            {
                                title = line.substring(0, line.indexOf(":"));
                            }catch (Exception e){}
                            if (ticker.contains("@") && noGroupMessages == true)
                            {
                                try{title = line.substring(0, line.indexOf(":")) + " @ " + ticker.substring(ticker.indexOf("@") + 2);}catch (Exception e){}
                            }
                        }
                        // Takes everything after the first ": ". When there is none, indexOf gives
                        // -1, so +1 is 0 and the whole line is kept.
                        try{text = line.substring(line.indexOf(": ") + 1);}catch (Exception e){}
                        if (line.indexOf(": ") + 1 == 0)
                        {
                            text = " " + text;
                        }
                        title=title.trim();
                        text=text.trim();
                        addAll=true;
                        try
                        {
                            dao.insertTempLine(text);}catch (Exception e){}
                        // Each text that matches the snapshot is removed once, so repeated
                        // identical texts are each matched only once.
                        if(tempLines.size()>0)
                        {
                            addAll=false;
                            try
                            {
                                int textIndex=tempLines.indexOf(text);
                                int pairIndex=tempOldLines.indexOf(title+","+text);
                                if(textIndex==-1)
                                {
                                    addAll=true;
                                }
                                else
                                {
                                    tempLines.remove(textIndex);
                                }

                                // A matching "title,text" pair suppresses the line unless it is
                                // the last line. The newest line can still be saved when its text
                                // was not in the temp snapshot.
                                if (tempOldLines.size()>0 && i!=lines.length-1 && pairIndex!=-1 )
                                {
                                    tempOldLines.remove(pairIndex);
                                    addAll=false;
                                }
                            }
                            catch (Exception ex){}
                        }
                        if (addAll == true)
                        {
                            try{dao.insertTempOldLine(title+","+text);}catch (Exception e){}
                            saveAndNotifyReply(context, title,ticker, text, img, dateText, duplicatePict, pkg);
                        }
                    }
                }
            }
            // Listeners inside the app receive the last title and text that were parsed, together
            // with the date and icon.
            Intent intent = new Intent("receive_notification");
            intent.putExtra("package", pkg);
            intent.putExtra("ticker_notifi", ticker);
            intent.putExtra("title_notifi", title);
            intent.putExtra("text_notifi", text);
            intent.putExtra("date_notifi", dateText);
            intent.putExtra("icon", img);
            LocalBroadcastManager
                    .getInstance(context)
                    .sendBroadcast(intent);
        }
    }
    /**
     * Posts this app's own "New messages" notification, then stores the message. The per-title row
     * is created, or its count, date and photo are updated, and a MessageRecord is inserted. Every
     * failure is caught and only logged.
     */
    public static void saveAndNotifyReply(Context context, String title, String ticker, String text, byte[] imageBitmap, String dateNot, boolean duplicatePict, String pkg)
    {
        Log.w("ggggggg",dateNot);
        Log.w("ffffffff","enterrr result");
        DatabaseHelper helper=new DatabaseHelper(context,1);
        ChatDao dao=new ChatDao(helper);
        Integer countNo=1;
        SharedPreferences settings=context.getSharedPreferences("prefren_shared",0);
        if(AppPackageHelper.getAppPackageName(context).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H"))))
        {
        try
        {
            // Before Android O, notifications need no channel. From O on, the "default" channel
            // must exist before notify; creating it again is harmless.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                Intent intent = new Intent(context, Splash.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                Notification notification = new Notification.Builder(context)
                        .setContentTitle("New messages")
                        .setContentText("Read WhatsApp messages without appear online")
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(pendingIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Ids 0 and 1 are reused, so each new message replaces the previous alert instead
                // of stacking.
                notificationManager.notify(0, notification);
            }
            else
            {
                Intent intent = new Intent(context, Splash.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                String CHANNEL_ID = "default";
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Primary Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLightColor(Color.GREEN);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(channel);
                Notification notification = new Notification
                        .Builder(context, CHANNEL_ID)
                        .setContentTitle("New messages")
                        .setContentText("Read WhatsApp messages without appear online")
                        .setSmallIcon(R.drawable.icon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();

                notificationManager.notify(1, notification);
            }
            String pictureMessage;
            // The picture marker is stored with the message, and the flags are saved to
            // preferences.
            if(text.startsWith((new String(Character.toChars(0x1F4F7))+" "))||(duplicatePict==true))
            {
                pictureMessage="imagewhatsappwahtsappimage@#";
                settings.edit().putBoolean("duplicate_pict",true).commit();
                settings.edit().putBoolean("service_picture_stop",true).commit();
            }
            else pictureMessage="";

            String voiceMessage="";
            // duplicatePict also marks the message as voice. ServiceAtt is started for it.
            if (text.startsWith((new String(Character.toChars(0x1F3A4))+" "))||(duplicatePict==true))
            {
                voiceMessage=" ";
                settings.edit().putBoolean("wait_voice_message",true).commit();
                settings.edit().putBoolean("service_message_voice_stop",false).commit();
                Intent serviceIntent=new Intent(context, ServiceAtt.class);
                context.startService(serviceIntent);
            }
            Long status;
            String chatTitle;
            // group messages carry "sender @ group"; the group name is the title
            if (title.contains(" @ "))
            {
                // For "sender @ group" the group name keys the title row, and status 1 marks it as
                // a group; for a private chat status is 0.
                chatTitle = title.split(" @ ")[ 1].trim();
                status=1L;
            }
            else
            {
                chatTitle = title;
                status=0L;
            }

            Integer titleId=0;
            boolean titleFound=false;
            List<TitleRecord>titleCheck=new ArrayList<>();
            try{
                titleCheck=dao.getAllTitles();}catch (Exception e){}
            // When there are no titles yet, the row is inserted here and titleFound is set, so the
            // update branch below then adds one to the count.
            if(titleCheck.size()!=0)
            {
                for(TitleRecord rd:titleCheck)
                {
                    if(rd.title.equals(chatTitle))
                    {
                        titleId=rd.id;
                        titleFound=true;
                        countNo=rd.count;
                        break;
                    }
                }
            }
            else
            {
                Integer num;
                // When set_count is false and this title equals the open chat's "title_chat", the
                // count is held at 0 instead of increasing.
                if(settings.getBoolean("set_count",false)==false && chatTitle.equals(settings.getString("title_chat","")))
                    num=0;
                else num=countNo;
                countNo=num;
                TitleRecord record=new TitleRecord(chatTitle.trim(),imageBitmap,num,dateNot,"",status.intValue());
                try
                {
                dao.insertTitle(record);}catch (Exception e){}
                titleFound=true;
            }
            try{dao.getAllTitles();}catch (Exception e){}
            // No row matched this title, so a new one is inserted with a count of 1, or 0 under
            // the condition above.
            if (titleFound==false)
            {
                Integer num;
                if(settings.getBoolean("set_count",false)==false && chatTitle.equals(settings.getString("title_chat","")))
                    num=0;
                else num=countNo;
                countNo=num;
                TitleRecord record=new TitleRecord(chatTitle.trim(),imageBitmap,num,dateNot,"",status.intValue());
                try{
                    dao.insertTitle(record);
                }
                catch (Exception e)
                {

                }
            }
            else
            {
                if(settings.getBoolean("set_count",false)==false && chatTitle.equals(settings.getString("title_chat","")))
                {
                    Integer num = 0;
                    TitleRecord record=new TitleRecord(titleId,chatTitle,imageBitmap,num,dateNot,"",status.intValue());
                    try{dao.updateTitleDateById(record);}catch (Exception e){}
                    if (imageBitmap != null)
                    {
                        TitleRecord photoRecord =new TitleRecord(titleId,chatTitle,imageBitmap,num,dateNot,"",status.intValue());
                        try{dao.updateTitlePhoto(photoRecord);}catch (Exception e){}
                    }
                    try{dao.setUnreadCount(titleId, num);}catch (Exception e){}
                }
                else
                {
                    // Otherwise the stored count goes up by one. The photo is replaced only when a
                    // new icon arrived.
                    TitleRecord record=new TitleRecord(titleId,chatTitle,imageBitmap,countNo+1,dateNot,"",status.intValue());
                    try{dao.updateTitleDateById(record);}catch (Exception e){}
                    if (imageBitmap != null)
                    {
                        TitleRecord photoRecord =new TitleRecord(titleId,chatTitle,imageBitmap,countNo+1,dateNot,"",status.intValue());
                        try{dao.updateTitlePhoto(photoRecord);}catch (Exception e){}
                    }
                    try{dao.setUnreadCount(titleId, countNo+1);}catch (Exception e){}
                }
            }
            Long chatId;
            if(title.contains(" @ "))
            {
                // For groups the stored body keeps the sender as "sender: text"; for a private
                // chat it is just the text.
                title=title.split(" @ ")[0].trim()+": "+text;
                chatId=dao.getChatId(chatTitle);
            }
            else
            {
                title=text;
                chatId=dao.getChatId(chatTitle);
            }

            // Direction "in" marks the message as received.
            MessageRecord message=new MessageRecord(chatTitle,title,dateNot,chatId,pictureMessage,"in",voiceMessage);
            try{dao.addMessage(message);
            }
            catch (Exception e)
            {Log.w("gggg","   :::");
                System.out.print(e.toString());}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    }
    public static void closeActivity(Activity activity)
    {
        try
        {
            activity.finish();
        }
        catch (Exception e){}
    }
    /**
     * Sends the user to the home screen when the package check fails. Exceptions are swallowed.
     */
    public static void goHomeIfWhatsappMissing(Activity activity)
    {
        try
        {
            if(!AppPackageHelper.getAppPackageName(activity).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H"))))
                goToHomeScreen(activity);
        }
        catch (Exception e){}
    }

    public static void goToHomeScreen(Activity activity)
    {

        try
        {
            Intent home=new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK lets the home intent start from any activity.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(home);
        }
        catch (Exception e){}
    }
}
