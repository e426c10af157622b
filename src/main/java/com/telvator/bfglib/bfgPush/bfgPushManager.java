/*
 * reportPush expects the extras of an activity's launching intent. Only extras that carry the push
 * message id are logged, as one push_opened event with every extra stringified.
 * registerForPushNotifications needs bfgManager's base context, and it records push_registered in
 * bfgSettings at every API level.
 */
package com.telvator.bfglib.bfgPush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;

import java.util.Hashtable;

/**
 * Push notifications, without a push service client in this program: registration prepares the
 * channel pushes are shown on, and an activity opened from a push reports it.
 */
public class bfgPushManager {

    /** Set in the extras of a message delivered by the push service. */
    private static final String PUSH_MESSAGE_ID = "google.message_id";

    public static void reportPush(Context context, Bundle extras) {
        if (extras != null && extras.containsKey(PUSH_MESSAGE_ID)) {
            Hashtable<String, String> values = new Hashtable<>();
            for (String key : extras.keySet()) {
                // String.valueOf turns a null extra into the text "null", so the Hashtable, which
                // rejects null values, never receives one.
                values.put(key, String.valueOf(extras.get(key)));
            }
            bfgGameReporting.sharedInstance().logCustomEvent("push_opened", 1, 0, extras.getString(PUSH_MESSAGE_ID), "", "", values);
        }
    }

    public static void registerForPushNotifications() {
        Context context = bfgManager.getBaseContext();
        // Channels exist only from API 26; calling this again later just updates the existing
        // channel's name.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("bfg_push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        bfgSettings.set("push_registered", true);
    }
}
