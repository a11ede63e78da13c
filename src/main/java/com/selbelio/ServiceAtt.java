/*
 * Polls the voice-notes folder every three seconds and, when NotificationHandler.getDirectorySize
 * for it differs from the stored value, passes the newest file of the newest subfolder to ChatDao
 * and broadcasts refresh_voice_pic. All coordination goes through shared preferences:
 * voice_message_size holds the last seen size, wait_voice_message works as a lock so a tick skips
 * checkVoiceMessages while it is false, and the timer stops the service once service_picture_stop
 * and service_message_voice_stop are both true. A tick that finds voice_number_start_folder set
 * records a baseline size first, so files already present are not reported.
 */
package com.selbelio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAtt extends Service {
    ChatDao chatDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled one second after destruction through a Handler on the calling
        // thread's looper; pollTimer is static, so this cancels whichever timer was created last.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer.purge();
                        }

                    }
                },
                1000);

    }

    public static DatabaseHelper database;
    SharedPreferences prefs;
    /**
     * Each onStart replaces this reference with a newly scheduled timer.
     */
    static Timer pollTimer;

    @Override
    public void onStart(Intent intent, int startid) {
        // Runs on every start command: it reopens the database helper and DAO and schedules the
        // polling task with its first run immediately.
        super.onStart(intent, startid);
        {
            database = new DatabaseHelper(this, 1);
            chatDao = new ChatDao(database);
            prefs = getSharedPreferences(
                    "prefren_shared", Context.MODE_PRIVATE);

            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            // Both keys default to true, so the service stops on the first tick
                            // when neither has been written yet.
                            if ((prefs.getBoolean("service_picture_stop", true) && (prefs.getBoolean("service_message_voice_stop", true)))) {
                                // cancel does not end this run; the folder check below still
                                // executes once for this tick.
                                cancel();
                                pollTimer.cancel();
                                pollTimer.purge();
                                stopService(new Intent(ServiceAtt.this, ServiceAtt.class));
                            }

                            try {
                                // Records the current size as the baseline and clears the flag, so
                                // the next comparison only reacts to later changes.
                                if (prefs.getBoolean("voice_number_start_folder", true)) {
                                    String path = "storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/";
                                    long size = NotificationHandler.getDirectorySize(new File(path));
                                    prefs.edit().putLong("voice_message_size", size).commit();
                                    prefs.edit().putBoolean("voice_number_start_folder", false).commit();
                                }
                                if (prefs.getBoolean("wait_voice_message", true)) {
                                    checkVoiceMessages();
                                }
                            } catch (Exception e) {
                                // Any failure, including one thrown inside checkVoiceMessages,
                                // reopens the lock so the next tick can retry.
                                prefs.edit().putBoolean("wait_voice_message", true).commit();
                            }

                        }
                    }, 0, 3000);
        }
    }

    public void checkVoiceMessages() {


        // Takes the lock first; the normal path reopens it at the end.
        prefs.edit().putBoolean("wait_voice_message", false).commit();
        String path = "storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/";
        final long size = NotificationHandler.getDirectorySize(new File(path));
        final long voice_message_size = prefs.getLong("voice_message_size", 0);
        // Equal sizes mean nothing new and only the size is rewritten; e.g. stored 5000 and now
        // 5120 proceeds to look for the new file.
        if (voice_message_size != size) {

            // Without listener access the change is only recorded as the new baseline.
            if (WhatsappNotificationHandler.isNotificationListenerEnabled(this)) {

                File file = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/");
                File[] files = file.listFiles();
                int lenFr = files.length;
                // Picks the newest subfolder, then the newest file inside it. An empty folder
                // throws here, and the timer's catch releases the lock for the next tick.
                File last = files[0];
                for (int index = 1; index < lenFr; index++) {
                    if (last.lastModified() < files[index].lastModified())
                        last = files[index];
                }
                File file1 = new File(last + "/");
                File[] files1 = file1.listFiles();
                int lenFr1 = files1.length;
                File last1 = files1[0];
                for (int index1 = 1; index1 < lenFr1; index1++) {
                    if (last1.lastModified() < files1[index1].lastModified())
                        last1 = files1[index1];
                }
                prefs.edit().putLong("voice_message_size", size).commit();


                try {
                    prefs.edit().putBoolean("stop_voice_msg", true).commit();

                    final File voiceFile = last1;

                    // A new thread with its own Looper runs the DAO update two seconds later,
                    // after checkVoiceMessages has already returned and released the lock.
                    final Thread thr = new Thread() {
                        public void run() {

                            Looper.prepare();
                            final Handler handler = new Handler();
                            handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            // Stores the chosen file's absolute path through the
                                            // DAO with this service as context.
                                            chatDao.updateTextVoice(voiceFile.getAbsolutePath(), ServiceAtt.this);
                                            try {
                                                Intent intent = new Intent("refresh_voice_pic");
                                                try {
                                                    android.support.v4.content.LocalBroadcastManager.getInstance(ServiceAtt.this).sendBroadcast(intent);
                                                } catch (Exception e) {
                                                    // A failed broadcast reopens the lock and re-records
                                                    // the size.
                                                    prefs.edit().putBoolean("wait_voice_message", true).commit();

                                                    prefs.edit().putLong("voice_message_size", size).commit();
                                                }

                                            } catch (Exception e) {
                                                prefs.edit().putBoolean("wait_voice_message", true).commit();

                                                prefs.edit().putLong("voice_message_size", size).commit();
                                            }
                                            // Quitting the looper ends Looper.loop below, so the
                                            // helper thread finishes after this single task.
                                            handler.removeCallbacks(this);
                                            Looper.myLooper().quit();

                                        }
                                    },
                                    2000);

                            Looper.loop();



                        }
                    };
                    thr.start();
                } catch (Exception e) {
                    prefs.edit().putBoolean("wait_voice_message", true).commit();

                    prefs.edit().putLong("voice_message_size", size).commit();
                }
                prefs.edit().putLong("voice_message_size", size).commit();
                // Marks the voice side done; with service_picture_stop also true, the next tick
                // stops the service.
                prefs.edit().putBoolean("service_message_voice_stop", true).commit();
                if (prefs.getBoolean("service_picture_stop", true) && prefs.getBoolean("service_message_voice_stop", true)) {
                }


            } else {
                prefs.edit().putLong("voice_message_size", size).commit();
                prefs.edit().putBoolean("service_message_voice_stop", true).commit();
                if (prefs.getBoolean("service_picture_stop", true) && prefs.getBoolean("service_message_voice_stop", true)) {
                }
            }
        } else {
            prefs.edit().putLong("voice_message_size", size).commit();

        }

        // Releases the lock taken at the start of this method.
        prefs.edit().putBoolean("wait_voice_message", true).commit();


    }

}
