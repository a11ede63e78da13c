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
import android.graphics.BitmapFactory;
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
    static void handleNotification(Context context, android.service.notification.StatusBarNotification cute) 
    {
        // Stored before the package check, so it also holds notifications from other apps.
        lastNotification=cute;
        DatabaseHelper helper=new DatabaseHelper(context,1);
        ChatDao dao=new ChatDao(helper);
        String pkg = cute.getPackageName();
        byte[] img=null;
        if (pkg.equals("com.whatsapp"))
        {
            Log.w("ffffffff","enterrr notifi");
            // Runs before the package gate below, so this call happens even when the gate returns
            // early.
            NotificationHandler.handleNotification(context, lastNotification);
            Notification report;
            if(cute.getNotification()!=null)
            {
                report = cute.getNotification();
            }
            String ticker="";
            String text="";
            String title="";
            // tickerText may be null; ticker then stays "", and every later ticker.contains("@")
            // test is false.
            if(cute.getNotification().tickerText!=null)
            ticker=cute.getNotification().tickerText.toString();
            // Set when the text holds ": " followed by the camera or microphone emoji.
            // saveAndNotifyReply then treats the message as both a picture and a voice message.
            Boolean duplicatePict=false;
            String received;
            // only continue when the app's package matches the expected one
            if(!AppPackageHelper.getAppPackageName(context).equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))) return;
            Bundle extras = cute.getNotification().extras;
            // The sender's large icon is stored as lossless PNG bytes; img stays null when there
            // is no icon.
            Bitmap bitmap = cute.getNotification().largeIcon;
            if(bitmap!=null)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                img = stream.toByteArray();
            }
            Date date = new Date(cute.getNotification().when);
            // Day month year, 12-hour clock, in the device's default zone, for example "05 03
            // 2021, 07:45 PM". Locale.US fixes the AM/PM text.
            SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy, hh:mm a", Locale.US);
            format.setTimeZone(TimeZone.getDefault());
            String datt = format.format(date);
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
                        String line0 = extras.getString(Notification.EXTRA_TITLE);
                        title = line0;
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
                        catch (Exception pp){}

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
                                dao.insertTempOldLine(title + "," + text);}catch (Exception sS){}
                        }
                        saveAndNotifyReply(context, title, ticker, text, img, datt, duplicatePict, pkg);
                    }
                    else
                    {
                        // On API 20 and below there is no bigText check. The title is not
                        // rewritten for groups here, but the stored old line still uses the
                        // "sender @ title" form.
                        String line0 = extras.getString(Notification.EXTRA_TITLE);
                        title = line0;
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
                        catch (Exception oo){}

                        text=text.trim();
                        if (ticker.contains("@"))
                        {
                            try
                            {
                                dao.insertTempLine(text.substring(text.indexOf(":") + 2));
                                dao.insertTempOldLine(text.substring(0, text.indexOf(":")).trim() + " @ " + title.trim() + "," + text.substring(text.indexOf(":") + 2));
                            }
                            catch (Exception jj){}
                        }
                        else
                        {
                            title = title.trim();
                            try{
                                dao.insertTempLine(text);
                                dao.insertTempOldLine(title + "," + text);}catch (Exception ex){}
                        }
                        saveAndNotifyReply(context, title, ticker, text, img, datt, duplicatePict, pkg);
                    }
                }
                else
                {
                    // The lines in a multi-line notification include messages already shown
                    // before. Only lines not found in the previous temp snapshot are saved.
                    String line;
                    ArrayList<String> arrayList=new ArrayList<>();
                    ArrayList<String> arrayLists=new ArrayList<>();
                    try
                    {
                        // The snapshot is taken before recreateTemp clears the table. Reversing
                        // these two steps would make every line look new.
                        arrayList=dao.getTempLines();
                        arrayLists=dao.getTempOldLines();
                    }
                    catch (Exception pp){}
                    try
                    {
                        dao.recreateTemp();
                    }
                    catch (Exception pl){}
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
                            }catch (Exception oo){}
                            if (ticker.contains("@") && noGroupMessages == true)
                            {
                                try{title = line.substring(0, line.indexOf(":")) + " @ " + ticker.substring(ticker.indexOf("@") + 2);}catch (Exception rs){}
                            }
                        }
                        // Takes everything after the first ": ". When there is none, indexOf gives
                        // -1, so +1 is 0 and the whole line is kept.
                        try{text = line.substring(line.indexOf(": ") + 1);}catch (Exception sds){}
                        if (line.indexOf(": ") + 1 == 0)
                        {
                            text = " " + text;
                        }
                        title=title.trim();
                        text=text.trim();
                        addAll=true;
                        try
                        {
                            dao.insertTempLine(text);}catch (Exception rr){}
                        // Each text that matches the snapshot is removed once, so repeated
                        // identical texts are each matched only once.
                        if(arrayList.size()>0)
                        {
                            addAll=false;
                            try
                            {
                                int ins=arrayList.indexOf(text);
                                int turn=arrayLists.indexOf(title+","+text);
                                if(ins==-1)
                                {
                                    addAll=true;
                                }
                                else
                                {
                                    arrayList.remove(ins);
                                }

                                // A matching "title,text" pair suppresses the line unless it is
                                // the last line. The newest line can still be saved when its text
                                // was not in the temp snapshot.
                                if (arrayLists.size()>0 && i!=lines.length-1 && turn!=-1 )
                                {
                                    arrayLists.remove(turn);
                                    addAll=false;
                                }
                            }
                            catch (Exception ex){}
                        }
                        if (addAll == true)
                        {
                            try{dao.insertTempOldLine(title+","+text);}catch (Exception gg){}
                            saveAndNotifyReply(context, title,ticker, text, img, datt, duplicatePict, pkg);
                        }
                    }
                }
            }
            // Listeners inside the app receive the last title and text that were parsed, together
            // with the date and icon.
            received = "receive_notification";
            Intent intent = new Intent(received);
            intent.putExtra("package", pkg);
            intent.putExtra("ticker_notifi", ticker);
            intent.putExtra("title_notifi", title);
            intent.putExtra("text_notifi", text);
            intent.putExtra("date_notifi", datt);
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
        List <Long> countStatus=new ArrayList<>();
        SharedPreferences settings=context.getSharedPreferences("prefren_shared",0);
        boolean noVoice=settings.getBoolean("duplicate_pict",false);
        boolean noVoicee=settings.getBoolean("service_message_voice_stop",true);
        boolean noVoiceeo=settings.getBoolean("service_picture_stop",true);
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
            Bitmap bitmap;
            if(imageBitmap!=null)
            {bitmap = BitmapFactory.decodeByteArray(imageBitmap, 0, imageBitmap.length);}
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
                Intent servici=new Intent(context, ServiceAtt.class);
                context.startService(servici);
            }
            Long sta;
            String tit;
            // group messages carry "sender @ group"; the group name is the title
            if (title.contains(" @ "))
            {
                // For "sender @ group" the group name keys the title row, and sta 1 marks it as a
                // group; for a private chat sta is 0.
                tit = title.split(" @ ")[ 1].trim();
                sta=1L;
            }
            else
            {
                tit = title;
                sta=0L;
            }

            Integer idt=0;
            boolean idf=false;
            List<TitleRecord>titleCheck=new ArrayList<>();
            try{
                titleCheck=dao.getAllTitles();}catch (Exception rtr){}
            // When there are no titles yet, the row is inserted here and idf is set, so the update
            // branch below then adds one to the count.
            if(titleCheck.size()!=0)
            {
                for(TitleRecord rd:titleCheck)
                {
                    if(rd.title.equals(tit))
                    {
                        idt=rd.id;
                        idf=true;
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
                if(settings.getBoolean("set_count",false)==false && tit.equals(settings.getString("title_chat","")))
                    num=0;
                else num=countNo;
                countNo=num;
                TitleRecord rrrr=new TitleRecord(tit.trim(),imageBitmap,num,dateNot,"",sta.intValue());
                try
                {
                dao.insertTitle(rrrr);}catch (Exception sdejz){}
                idf=true;
            }
            try{dao.getAllTitles();}catch (Exception dd){}
            // No row matched this title, so a new one is inserted with a count of 1, or 0 under
            // the condition above.
            if (idf==false)
            {
                Integer num;
                if(settings.getBoolean("set_count",false)==false && tit.equals(settings.getString("title_chat","")))
                    num=0;
                else num=countNo;
                countNo=num;
                TitleRecord rrr=new TitleRecord(tit.trim(),imageBitmap,num,dateNot,"",sta.intValue());
                try{
                    dao.insertTitle(rrr);
                }
                catch (Exception ok)
                {

                }
            }
            else
            {
                if(settings.getBoolean("set_count",false)==false && tit.equals(settings.getString("title_chat","")))
                {
                    Integer num = 0;
                    TitleRecord st=new TitleRecord(idt,tit,imageBitmap,num,dateNot,"",sta.intValue());
                    try{dao.updateTitleDateById(st);}catch (Exception ddd){}
                    if (imageBitmap != null)
                    {
                        TitleRecord rrrrr =new TitleRecord(idt,tit,imageBitmap,num,dateNot,"",sta.intValue());
                        try{dao.updateTitlePhoto(rrrrr);}catch (Exception gggg){}
                    }
                    try{dao.setUnreadCount(idt, num);}catch (Exception DFSDS){}
                }
                else
                {
                    // Otherwise the stored count goes up by one. The photo is replaced only when a
                    // new icon arrived.
                    TitleRecord st=new TitleRecord(idt,tit,imageBitmap,countNo+1,dateNot,"",sta.intValue());
                    try{dao.updateTitleDateById(st);}catch (Exception df){}
                    if (imageBitmap != null)
                    {
                        TitleRecord rrrrr =new TitleRecord(idt,tit,imageBitmap,countNo+1,dateNot,"",sta.intValue());
                        try{dao.updateTitlePhoto(rrrrr);}catch (Exception dfff){}
                    }
                    try{dao.setUnreadCount(idt, countNo+1);}catch (Exception xc){}
                }
            }
            Long act;
            if(title.contains(" @ "))
            {
                // For groups the stored body keeps the sender as "sender: text"; for a private
                // chat it is just the text.
                title=title.split(" @ ")[0].trim()+": "+text;
                act=dao.getChatId(tit);
            }
            else
            {
                title=text;
                act=dao.getChatId(tit);
            }

            // Direction "in" marks the message as received.
            MessageRecord ch=new MessageRecord(tit,title,dateNot,act,pictureMessage,"in",voiceMessage);
            try{dao.addMessage(ch);
            }
            catch (Exception fff)
            {Log.w("gggg","   :::");
                System.out.print(fff.toString());}
        }
        catch (Exception hhj)
        {
            hhj.printStackTrace();
        }
    }
    }
    public static void closeActivity(Activity activity)
    {
        try
        {
            activity.finish();
        }
        catch (Exception dddgjfdgjd){}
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
        catch (Exception fff){}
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
        catch (Exception XF){}
    }
}
