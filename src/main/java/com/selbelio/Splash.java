/*
 * Shows the splash screen, prepares shared state and after one second routes to Main2Activity when
 * notification listener access is granted or to CustomIntro when it is not, finishing itself
 * either way. Before that it sets wait_voice_folder, creates the shared database helper and shows
 * an install dialog when the expected package is absent.
 */
package com.selbelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class Splash extends AppCompatActivity {
    static SharedPreferences prefs;

    public static DatabaseHelper database;


    ArrayList<String> requiredPackages = new ArrayList<String>();

    /**
     * Installation is judged by whether the package manager can resolve the package;
     * NameNotFoundException means not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        prefs = getSharedPreferences(
                "prefren_shared", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before anything that follows reads
        // it.
        prefs.edit().putBoolean("wait_voice_folder", true).commit();

        database = new DatabaseHelper(this, 1);

        getSupportActionBar().hide();

        if (!isPackageInstalled("com.whatsapp")) {
            ReplyUtils.showInstallDialog(this);
        }
        // The install dialog does not hold this up; routing runs one second later either way.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (WhatsappNotificationHandler.isNotificationListenerEnabled(Splash.this)) {
                            Intent intent = new Intent(Splash.this, Main2Activity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Splash.this, CustomIntro.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                },
                1000);
        // Compares this app's package name with the result of decrypting a stored string twice; on
        // a mismatch WhatsappNotificationHandler.closeActivity is called.
        if (getPackageName().equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))) {

        } else {
            WhatsappNotificationHandler.closeActivity(this);
        }
        // Runs on every create, after the one-second routing has already been scheduled.
        WhatsappNotificationHandler.goHomeIfWhatsappMissing(this);
    }
}
