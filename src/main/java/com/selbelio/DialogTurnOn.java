package com.selbelio;

import android.os.Bundle;

public class DialogTurnOn extends android.support.v7.app.d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown from onCreate, so a recreated activity shows it again.
        setContentView(R.layout.activity_dialog_turn_on);
        f().b();
        ReplyUtils.showTurnOnDialog(DialogTurnOn.this);
    }
}
