package com.selbelio;

import android.content.Context;

public class AppPackageHelper {
    /** The app's real package name. */
    public static String getAppPackageName(Context context) {
        // This is the running context's package name, not a fixed string.
        return context.getPackageName();
    }
}
