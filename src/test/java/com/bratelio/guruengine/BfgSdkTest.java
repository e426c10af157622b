package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** The publisher SDK core as GuruActivity and the engine drive it. */
public class BfgSdkTest extends GuruTestBase {

    /** An observer with two notification methods; records what each heard. */
    public static class Recorder {
        final List<String> heard = new ArrayList<>();
        public void a(NSNotification n) { heard.add("a " + n.getName() + " " + n.getObject()); }
        public void b(NSNotification n) { heard.add("b " + n.getName() + " " + n.getObject()); }
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void launchColdStartsAndCompletesPoliciesOnceAndRecordsFirstLaunch() {
        Recorder dashboard = new Recorder();
        NSNotificationCenter.defaultCenter().addObserver(dashboard, "a", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<GuruActivity> controller = Robolectric.buildActivity(GuruActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        assertTrue("the engine runs after _handleColdStart", frames > 0);
        assertEquals(Boolean.FALSE, IronSource.getConsent());   // set by onBFGPoliciesCompleted
        assertTrue(bfgSettings.getBoolean("first_launch", false));
        assertFalse("push is registered only when first_launch is false", bfgSettings.getBoolean("push_registered", false));

        IronSource.reset();
        controller.pause().stop().start().resume();   // onStart adds the policy listener again
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a BFGPROMODASHBOARD_NOTIFICATION_CONTINUE null"), dashboard.heard);
        assertNull("policies are not completed again", IronSource.getConsent());

        bfgManager.initializeWithActivity(controller.get(), null);   // later launches
        assertFalse(bfgSettings.getBoolean("first_launch", true));
        bfgManager.initializeWithActivity(controller.get(), null);
        assertFalse(bfgSettings.getBoolean("first_launch", true));
    }

    @Test
    public void webPagesOpenInWebViewScreenByLanguageOrShowNoConnectionOffline() {
        GuruActivity activity = launch();
        GuruActivity.bfgShowTerms();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuruWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.publisher.example/company/terms.html", started.getStringExtra("targetURI"));

        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            GuruActivity.bfgShowPrivacy();
            ShadowLooper.idleMainLooper();
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("http://www.publisher-es.example/company/privacy.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("targetURI"));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GuruActivity.bfgShowTerms();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("An internet connection is needed for this. Please check your connection and try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void analyticsEventsReachGameReportingWithTheirValuesAndUserIdIsStable() {
        launch();
        GuruActivity.bfgLogCustomEvent("win", 2, 3, "a b", "c", "d", "k1\u0001k2", "v1\u0001v2");
        GuruActivity.bfgLogLevelBegin(4);
        GuruActivity.bfgLogRewardedVideoEvent(null, "shop");
        List<String> reported = logged("bfgGameReporting");
        assertTrue(reported.toString(), reported.contains("custom_event name=win value=2 level=3 details1=a+b details2=c details3=d additional="
                + new Hashtable<>(Map.of("k1", "v1", "k2", "v2"))));
        assertTrue(reported.toString(), reported.contains("level_start level=4"));
        assertTrue(reported.toString(), reported.contains("rewarded_video_seen provider=null location=shop"));

        String id = GuruActivity.getAnalyticsUserID();
        assertFalse(id.isEmpty());
        assertEquals(id, GuruActivity.getAnalyticsUserID());
    }

    @Test
    public void deepLinksReachEngineFromLaunchIntentPathPropertyAndDeferredLinkButNotFromErrors() {
        GuruActivity activity = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .setData(Uri.parse("game://level?id=3")));
        activity.onDeepLinkReceived("", Map.of("path", "game://shop"), null);
        activity.onDeepLinkReceived("game://error", Map.of(), "failed");
        activity.didReceiveDeferredDeepLink("game://deferred", null, 4, 10L);
        activity.didReceiveDeferredDeepLink("", "not found", 4, 10L);
        frame();
        assertEquals(List.of("handleDeepLink(game://level?id=3)", "handleDeepLink(game://shop)", "handleDeepLink(game://deferred)"),
                nativeCalls.stream().filter(c -> c.startsWith("handleDeepLink")).collect(Collectors.toList()));
    }

    @Test
    public void notificationsReachNamedMethodOfTheirObserversOnly_storeKeyFailsAndScreenPausesResumes() {
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        Recorder first = new Recorder(), second = new Recorder(), other = new Recorder();
        center.addObserver(first, "a", "N");
        center.addObserver(second, "b", "N", null);
        center.addObserver(other, "a", "M");
        NSNotificationCenter.postNotificationWithParameter("N", "x");
        assertEquals(List.of("a N x"), first.heard);
        assertEquals(List.of("b N x"), second.heard);
        assertTrue(other.heard.isEmpty());

        // No decoder: without a saved key, billing set-up hears that decryption failed.
        Recorder billing = new Recorder();
        center.addObserver(billing, "a", bfgPurchaseGoogle.NOTIFICATION_IAB_KEY_DECRYPT_FAILED);
        center.addObserver(billing, "b", "NOTIFICATION_BILLING_INITIALIZE_FAILED");
        GuruActivity activity = launch();
        assertEquals(List.of("a NOTIFICATION_IAB_KEY_DECRYPT_FAILED null",
                "b NOTIFICATION_BILLING_INITIALIZE_FAILED Decryption of purchase key failed"), List.copyOf(new LinkedHashSet<>(billing.heard)));

        Recorder screen = new Recorder();
        center.addObserver(screen, "a", "bfg_app_pause");
        center.addObserver(screen, "b", "bfg_app_resume");
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a bfg_app_pause null", "b bfg_app_resume null"), screen.heard);
    }
}
