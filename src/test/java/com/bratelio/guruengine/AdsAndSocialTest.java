/*
 * Robolectric tests for GuruActivity's ad and social bridges. They check what reaches the
 * IronSource and Facebook test doubles, which intents are started, and the nativeCalls list
 * recorded on the engine side. Rewarded video and interstitial events are checked in order after
 * frame() delivers them, and the rewarded flow also checks the loading spinner and the delayed
 * close. The social tests inspect the intents behind the Facebook game request dialog, the share
 * chooser and the email chooser.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsAndSocialTest extends GuruTestBase {

    /** Launches and waits (briefly) for the Google path's own thread to initialise IronSource. */
    private static GuruActivity launchAndAwaitIronSource() throws InterruptedException {
        GuruActivity activity = launch();
        // IronSource is set up on another thread, so this polls up to 200 times at 10 ms, about
        // two seconds. The loop ends as soon as an app key appears, and the test goes on either
        // way.
        for (int i = 0; i < 200 && IronSource.getAppKey() == null; i++) {
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void policiesCompletedInitIronSourceOnItsOwnThreadWithoutConsentAndLimitFacebook() throws Exception {
        // before init: rewarded placements count as capped, nothing available
        assertTrue(GuruActivity.isSupersonicRewardedVideoPlacementCapped("p"));
        // Interstitial placements, unlike rewarded ones, report not capped before init.
        assertFalse(GuruActivity.isIronsourceInterstitialPlacementCapped("p"));

        GuruActivity activity = launchAndAwaitIronSource();
        assertEquals("YOUR_IRONSOURCE_APP_KEY_GOOGLE", IronSource.getAppKey());
        assertArrayEquals(new IronSource.AD_UNIT[]{IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL},
                IronSource.getAdUnits());
        assertNotNull(IronSource.getInitThread());
        // For the Google path, the init thread must differ from the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), IronSource.getInitThread());
        // Consent is set to false explicitly, not left unset as null.
        assertEquals(Boolean.FALSE, IronSource.getConsent());
        assertTrue(FacebookSdk.isInitialized());
        // Facebook event and data usage is limited once the policies are completed.
        assertTrue(FacebookSdk.getLimitEventAndDataUsage(activity));
        assertFalse(GuruActivity.isSupersonicRewardedVideoPlacementCapped("p"));

        // Amazon build: inline on the caller's thread with its own key (the package can't be changed here)
        IronSource.reset();
        // Reflection reaches the private Amazon init, so both init paths can be tested in one
        // build.
        Method amazon = GuruActivity.class.getDeclaredMethod("initIronSourceForAmazon");
        amazon.setAccessible(true);
        amazon.invoke(activity);
        assertEquals("YOUR_IRONSOURCE_APP_KEY_AMAZON", IronSource.getAppKey());
        // Unlike the Google path, the Amazon path runs on the calling thread.
        assertSame(Thread.currentThread(), IronSource.getInitThread());
    }

    @Test
    public void rewardedVideoRewardsThenClosesAfterSpinnerThatNextTickRemoves() throws Exception {
        GuruActivity activity = launchAndAwaitIronSource();
        assertFalse(GuruActivity.isSupersonicRewardedVideoAvailable());

        // Placement name default, reward coins, amount 25. The reported reward later pairs the
        // name passed to show, p, with this reward's name and amount.
        IronSource.makeRewardedVideoAvailable(new Placement("default", "coins", 25));
        // Engine callbacks are delivered only by frame(), hence this call before nativeCalls is
        // checked.
        frame();
        assertTrue(nativeCalls.contains("onSupersonicVideoAvailabilityChanged(true)"));
        assertTrue(GuruActivity.isSupersonicRewardedVideoAvailable());

        nativeCalls.clear();
        GuruActivity.showSupersonicRewardedVideoWithPlacement("p");
        // The spinner is already up right after show, before any frame runs.
        assertEquals(1, centredSpinners(activity.getWindow().getDecorView()));
        frame();
        assertEquals(List.of("onSupersonicRewardedVideoAdOpened()", "onSupersonicVideoAdRewarded(p, coins, 25)"), nativeCalls);
        // The same frame that delivers the opened and rewarded calls also removes the spinner.
        assertEquals(0, centredSpinners(activity.getWindow().getDecorView()));
        // The close is delayed: it has not arrived after 150 ms of main-looper time but has by 150
        // + 70 = 220 ms, so the delay lies between the two.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertFalse(nativeCalls.contains("onSupersonicRewardedVideoAdClosed()"));
        ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        // Index 2 comes after the opened and rewarded entries, so the close is the third call.
        assertEquals("onSupersonicRewardedVideoAdClosed()", nativeCalls.get(2));

        // the video was used up
        assertFalse(GuruActivity.isSupersonicRewardedVideoAvailable());
        GuruActivity.showSupersonicRewardedVideo();
        frame();
        // Showing with no video available reports a show failure as the last call.
        assertEquals("onSupersonicRewardedVideoShowFail()", nativeCalls.get(nativeCalls.size() - 1));
    }

    /**
     * Counts, depth-first through every ViewGroup under the view, the ProgressBars that sit in a
     * RelativeLayout with a vertical-centre rule. Other spinners are not counted.
     */
    private static int centredSpinners(View view) {
        int count = 0;
        if (view instanceof ProgressBar && view.getLayoutParams() instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(RelativeLayout.CENTER_VERTICAL) != 0) {
            count++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += centredSpinners(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void interstitialReadyShowClosedReachNative() throws Exception {
        launchAndAwaitIronSource();
        nativeCalls.clear();
        assertFalse(GuruActivity.isIronsourceInterstitialReady());
        IronSource.makeInterstitialReady();
        assertTrue(GuruActivity.isIronsourceInterstitialReady());
        GuruActivity.showIronsourceInterstitialWithPlacement("level_end");
        IronSource.capPlacement("capped");
        // Capping is checked by placement name, so only capped reports as capped here.
        assertTrue(GuruActivity.isIronsourceInterstitialPlacementCapped("capped"));
        GuruActivity.showIronsourceInterstitial();
        frame();
        // Ready arrives first; the placement show then gives opened, succeeded and closed, and the
        // second show gives only a failure.
        assertEquals(List.of("onIronsourceInterstitialAdReady()", "onIronsourceInterstitialAdOpened()",
                "onIronsourceInterstitialAdShowSucceeded()", "onIronsourceInterstitialAdClosed()",
                "onIronsourceInterstitialAdShowFailed()"), nativeCalls);
    }

    @Test
    public void gameRequestDialogShowsMessageAndRecipientsAndReportsCancel() {
        GuruActivity activity = launch();
        // The title is empty and the recipients are semicolon-separated. The dialog gets them
        // comma-separated and receives no title key at all.
        GuruActivity.openFacebookGameRequestDialog("Join", "", "1;2");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        Bundle params = webDialogParams(request.intent);
        assertEquals("Join", params.getString("message"));
        assertEquals("1,2", params.getString("to"));
        assertFalse(params.containsKey("title"));

        // Returning RESULT_CANCELED to the request intent is reported to the engine as a cancel.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent(request.intent));
        assertTrue(nativeCalls.toString(), nativeCalls.contains("onGameRequestDialogCanceled()"));

        // Now the title is set and the recipient list is empty, so title is present and to is
        // absent.
        GuruActivity.openFacebookGameRequestDialog("Help", "Lives", "");
        params = webDialogParams(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals("Lives", params.getString("title"));
        assertFalse(params.containsKey("to"));
    }

    private static Bundle webDialogParams(Intent intent) {
        // Reads the dialog parameters that the Facebook activity receives, nested under params
        // inside the METHOD_ARGS bundle.
        return intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    @Test
    public void shareTextAndComposeEmailStartChoosers() {
        GuruActivity activity = launch();
        GuruActivity.shareText("Try this", "tag", "", "https://game.example");
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text and the link are joined by a blank line and a fixed phrase; an empty image path
        // gives the same text as a null one.
        assertEquals("Try this\n\nGet it from https://game.example", share.getStringExtra(Intent.EXTRA_TEXT));
        GuruActivity.shareText("No image", "tag", null, "https://game.example");
        assertEquals("No image\n\nGet it from https://game.example", chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        frame();
        // Both shares report failure to the engine once a frame runs.
        assertTrue(nativeCalls.contains("onSocialShareFailed(Try this, tag)"));
        assertTrue(nativeCalls.contains("onSocialShareFailed(No image, tag)"));

        GuruActivity.composeEmail("a@x.example;b@x.example", "Hi", "<b>body</b>", true);
        Intent email = chosen(activity);
        // Recipients are split on semicolons into separate addresses.
        assertArrayEquals(new String[]{"a@x.example", "b@x.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // With the HTML flag true the body is rendered, so only its text remains.
        assertEquals("body", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        GuruActivity.composeEmail("", "Hi", "<b>body</b>", false);
        email = chosen(activity);
        // An empty recipient string sends no address extra at all, and with the flag false the
        // body goes through as plain text.
        assertNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("<b>body</b>", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static Intent chosen(Activity activity) {
        // Share and email both start a chooser. This helper fails if the next started activity is
        // not a chooser, and otherwise unwraps the intent the chooser carries.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
