/*
 * Holds one process-wide cache of NotificationInfo keyed by notification title. put stores
 * anything only when the app's package name equals a value obtained by running ReplyUtils.decrypt
 * twice on a constant. A new title is kept only if it has both a summary and actions. An existing
 * entry is replaced only while it lacks one of them, so a complete entry is never overwritten.
 */
package com.selbelio;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class NotificationSender implements Serializable{

    @SuppressLint("StaticFieldLeak")
    private static NotificationSender instance;

    HashMap<String, NotificationInfo> cache = new HashMap<>();

    private NotificationSender() {}


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static NotificationSender getInstance() {
        if (instance == null) {
            instance = new NotificationSender();
        }
        return instance;
    }

    /**
     * Returns null for a title that was never cached.
     */
    public NotificationInfo get(String title) {
        if (this.contains(title)) {
            return cache.get(title);
        }
        return null;
    }

    public void put(NotificationInfo itemNotificationData, Context context) {
        String appPackageName = AppPackageHelper.getAppPackageName(context);
        if (appPackageName.equals(ReplyUtils.decrypt(ReplyUtils.decrypt("cD9yUQPPlap3gwCaoKRdy0m1U9w/QTRo0m3udstlC+ElAtSptUkxLh2f9Lsbz5+H")))) {
            if (!cache.containsKey(itemNotificationData.getTitle()) && itemNotificationData.getSummary() != null && itemNotificationData.getActions() != null) {
                        cache.put(itemNotificationData.getTitle(), itemNotificationData);
            } else if (cache.containsKey(itemNotificationData.getTitle())  && (cache.get(itemNotificationData.getTitle()).getSummary() == null || cache.get(itemNotificationData.getTitle()).getActions() == null)) {
                        // The incoming entry replaces an incomplete one even when it is itself
                        // incomplete.
                        cache.remove(itemNotificationData.getTitle());
                        cache.put(itemNotificationData.getTitle(), itemNotificationData);
            }
        }
    }

    public HashMap<String, NotificationInfo> getCache() {
        // Returns the live map, so changes made by callers alter the cache itself.
        return cache;
    }

    public boolean contains(String title) {
        if (cache != null) {
            return cache.containsKey(title);
        } else {
            return false;
        }

    }
}
