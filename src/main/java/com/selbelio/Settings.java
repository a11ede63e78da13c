package com.selbelio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The info screen: the app's name and what it does.
 */
public class Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        // Padding is in raw pixels, not dp.
        info.setPadding(32, 32, 32, 32);
        // The app name comes first; ChatListTest checks that the text starts with it.
        info.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.about_app));
        setContentView(info);
    }
}
