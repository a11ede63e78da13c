/*
 * Hosts the ReplyUtils turn-on dialog inside its own activity, with the action bar hidden.
 */
package com.selbelio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DialogTurnOn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_turn_on);
        getSupportActionBar().hide();
        ReplyUtils.showTurnOnDialog(DialogTurnOn.this);
    }
}
