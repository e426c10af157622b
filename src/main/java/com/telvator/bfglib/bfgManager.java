/*
 * bfgSettings must be initialized before initializeWithActivity. That call stores the activity and
 * base context that connectivity, push and dialogs read back through the static getters. It also
 * sets the first_launch flag, starts bfgRave and passes any launch deep link on. Pause and resume
 * are forwarded as bfg_app_pause and bfg_app_resume posts. After the first call, start only
 * records the activity. All state is static, so it lasts for the whole process, not for one
 * activity.
 */
package com.telvator.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telvator.bfglib.bfgGdpr.bfgPolicyListener;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.deeplinking.bfgDeepLinkListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the SDK: keeps the game's activity, starts the SDK's services with it and follows
 * its lifecycle. This program has no policy screen: policies complete on the first start of a run.
 */
public class bfgManager {

    private static final String TAG = "bfgManager";
    private static bfgManager sharedInstance;
    private static Activity parentActivity;
    private static Context baseContext;
    /**
     * Both stay true for the rest of the process, so an activity recreated later in the same
     * process does not repeat the dashboard post or the policy callbacks.
     */
    private static boolean startedThisRun = false;
    private static boolean policiesCompleted = false;
    private static final List<bfgPolicyListener> policyListeners = new CopyOnWriteArrayList<>();
    /**
     * Listeners that have already had onPoliciesCompleted. Removing a listener does not clear it
     * from here, so removing and adding back never repeats the call.
     */
    private static final Set<bfgPolicyListener> policyListenersTold = ConcurrentHashMap.newKeySet();

    public static synchronized bfgManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new bfgManager();
        }
        return sharedInstance;
    }

    public static void activityCreated(Activity activity) {
        parentActivity = activity;
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        sharedInstance();
        parentActivity = activity;
        baseContext = activity.getBaseContext();
        // Stores true only when the key has never been written: the first run after install gets
        // true, and every later run overwrites it with false.
        bfgSettings.set("first_launch", !bfgSettings.contains("first_launch"));
        bfgRave.sharedInstance().initializeWithActivity(activity);

        // Only the launching intent is read, so a link delivered later to a running activity is
        // not passed on here. getQueryParameter keeps the first value of a repeated name, and an
        // opaque URI makes getQueryParameterNames throw UnsupportedOperationException.
        Uri data = activity.getIntent().getData();
        bfgDeepLinkListener listener = bfgGameReporting.sharedInstance().getDeepLinkListener();
        if (data != null && listener != null) {
            Map<String, String> properties = new HashMap<>();
            for (String name : data.getQueryParameterNames()) {
                properties.put(name, data.getQueryParameter(name));
            }
            listener.onDeepLinkReceived(data.toString(), properties, null);
        }
    }

    /**
     * The first start of a run continues past the publisher's dashboard and completes the policies,
     * both once the caller's start has returned.
     */
    public static void start(Activity activity) {
        parentActivity = activity;
        bfgLog.d(TAG, "start");
        if (!startedThisRun) {
            startedThisRun = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NSNotificationCenter.postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE");
                    // Set before the loop so that a listener added while the loop runs is told by
                    // addPolicyListener itself; the told set keeps it from hearing twice.
                    policiesCompleted = true;
                    for (bfgPolicyListener listener : policyListeners) {
                        tellPoliciesCompleted(listener);
                    }
                }
            });
        }
    }

    public static void stop(Activity activity) {
        bfgLog.d(TAG, "stop");
    }

    public static void pause(Activity activity) {
        NSNotificationCenter.postNotification("bfg_app_pause");
    }

    public static void resume(Activity activity) {
        NSNotificationCenter.postNotification("bfg_app_resume");
    }

    public static void activityFinished(Activity activity) {
        bfgLog.d(TAG, "activityFinished");
    }

    public static void addPolicyListener(bfgPolicyListener listener) {
        if (!policyListeners.contains(listener)) {
            policyListeners.add(listener);
        }
        // A listener added after completion is told at once, on the calling thread rather than the
        // main looper.
        if (policiesCompleted) {
            tellPoliciesCompleted(listener);
        }
    }

    public static void removePolicyListener(bfgPolicyListener listener) {
        policyListeners.remove(listener);
    }

    private static void tellPoliciesCompleted(bfgPolicyListener listener) {
        // Each listener hears it once per run, however often it is added again.
        if (policyListenersTold.add(listener)) {
            listener.onPoliciesCompleted();
        }
    }

    /**
     * The user's consent to a policy control, as stored in bfgSettings; false when none is stored.
     */
    public static boolean didAcceptPolicyControl(String control) {
        // Example: didAcceptPolicyControl("x") reads the boolean stored under policy_control_x.
        return bfgSettings.getBoolean("policy_control_" + control, false);
    }

    public static Activity getParentViewController() {
        return parentActivity;
    }

    public static Context getBaseContext() {
        return baseContext;
    }

    public Activity getSafeParentViewController() {
        return parentActivity;
    }

    /**
     * Without a connection, and when asked to, the user is told so.
     */
    public boolean checkForInternetConnection(boolean showAlert) {
        boolean connected = bfgConnectivity.networkIsAvailable();
        // The alert is posted to the UI thread and the result returns at once, without waiting for
        // the user. Before any activity is set, no alert is shown.
        if (!connected && showAlert && parentActivity != null) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(parentActivity)
                            .setTitle(bfgUtils.getStringFromRes("no_connection_title"))
                            .setMessage(bfgUtils.getStringFromRes("no_connection"))
                            .setPositiveButton(bfgUtils.getStringFromRes("ok"), null)
                            .show();
                }
            });
        }
        return connected;
    }

    public void showWebBrowser(String url) {
        // The web view activity is named by a string, so renaming or moving it breaks this only at
        // run time. The URL reaches it as the targetURI extra, and parentActivity must already be
        // set.
        Intent intent = new Intent().setClassName(parentActivity, "com.bratelio.guruengine.GuruWebViewActivity");
        parentActivity.startActivity(intent.putExtra("targetURI", url));
    }

    public void showTerms() {
        showWebBrowser("http://www.publisher.example/company/terms.html");
    }

    public void showPrivacy() {
        showWebBrowser("http://www.publisher.example/company/privacy.html");
    }
}
