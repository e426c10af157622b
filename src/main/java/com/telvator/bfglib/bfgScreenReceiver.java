/*
 * Any other action is ignored. Screen on and off broadcasts reach only a receiver registered at
 * run time, never one declared in the manifest.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off pauses the SDK's services and screen on resumes them, as the activity's pause and
 * resume do.
 */
public class bfgScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            NSNotificationCenter.postNotification("bfg_app_pause");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            NSNotificationCenter.postNotification("bfg_app_resume");
        }
    }
}
