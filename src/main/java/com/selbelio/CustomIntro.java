/*
 * Runs a first-launch intro carousel built on the AppIntro library. It adds a title slide, then a
 * storage-permission slide only when Android 6.0 or later reports read-external-storage access as
 * not granted, then a notification slide, with the skip button hidden. Pressing done asks
 * WhatsappNotificationHandler whether notification listener access is enabled: if it is,
 * Main2Activity is opened and the intro finishes; if not, a toast is shown and the intro stays. A
 * permission result moves the pager one slide forward on grant, or locks swiping on denial.
 */
package com.selbelio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class CustomIntro extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        AppIntroFragment introSlide = AppIntroFragment.newInstance("Offline for WhatsApp", "",
                R.drawable.icon, R.color.custom_slide_background);
        addSlide(introSlide);
        // Below API 23 permissions are granted at install, so only two slides are added there;
        // from API 23 on, a missing storage grant makes three.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            addSlide(IntroPermissionFragment.newInstance(R.layout.intro_custom_perm));
        }
        addSlide(IntroNotificationFragment.newInstance(R.layout.intro_custom_layout));
        showSkipButton(false);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The intro is left only once listener access exists, so the user cannot reach the chat
        // list without it.
        if (!WhatsappNotificationHandler.isNotificationListenerEnabled(this)) {
            onPageSelected(1);
            Toast.makeText(this, "Please grant permission needed to done", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, Main2Activity.class));
            // Finishing here keeps back navigation from Main2Activity from returning to the intro.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, is handled the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pager.setCurrentItem(pager.getCurrentItem() + 1); // move to next slide
        } else {
            Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
            // After a denial the pager is locked against swiping while the progress button stays
            // enabled.
            setSwipeLock(true);
            setProgressButtonEnabled(true);
        }
    }
}
