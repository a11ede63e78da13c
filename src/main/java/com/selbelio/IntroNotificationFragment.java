package com.selbelio;

import android.content.Intent;
import android.view.View;

/**
 * The intro slide whose button opens the system's notification-access settings.
 */
public class IntroNotificationFragment extends IntroPermissionFragment {

    public static IntroNotificationFragment newInstance(int layoutId) {
        // Goes through withLayout so the inherited onCreateView finds its layout id.
        return withLayout(new IntroNotificationFragment(), layoutId);
    }

    @Override
    public void onClick(View v) {
        // Notification access cannot be requested at runtime; the user can only grant it on this
        // settings screen.
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
