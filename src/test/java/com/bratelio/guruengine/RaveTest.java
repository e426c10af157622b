/*
 * Drives GuruActivity's static Rave entry points under Robolectric and checks which native
 * callbacks they cause, as the strings GuruTestBase collects in nativeCalls. Each test launches
 * the activity and sets up accounts, contacts or gifts with RaveSocial's test hooks. It then calls
 * one entry point and reads what followed through drain(), which lets main-looper answers run and
 * returns only the calls made since the last drain. Sign-in happens through an AlertDialog that
 * finishSignIn finds and confirms. Calling drain() right after the setup steps keeps each expected
 * list limited to the one entry point under test.
 */
package com.bratelio.guruengine;

import static com.bratelio.guruengine.GuruActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.core.RaveGift;

/** Rave init and sign-in, state queries, profile and friends, gifts, through GuruActivity's entry points. */
public class RaveTest extends GuruTestBase {

    /**
     * Idling the main looper first runs the answers RaveSocial posted there, so their native
     * callbacks are in the snapshot. Clearing after the copy means the next drain sees only later
     * calls.
     */
    private static List<String> drain() {
        ShadowLooper.idleMainLooper();
        frame();
        List<String> calls = List.copyOf(nativeCalls);
        nativeCalls.clear();
        return calls;
    }

    /**
     * Idles first so work already posted to the main looper has run before the latest alert dialog
     * is read; otherwise an older dialog could be returned.
     */
    private static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Finishes the sign-in scene a login call showed. */
    private static List<String> finishSignIn() {
        AlertDialog signIn = dialog();
        // The title check makes sure the latest dialog is the sign-in scene and not one left over
        // from earlier in the test.
        assertEquals("Sign in", shadowOf(signIn).getTitle().toString());
        // The positive button signs in the account from the latest registerAccount call and ends
        // the scene successfully.
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return drain();
    }

    @Test
    public void initEndsWithGuestQueriesFalseUntilThenGuestAndPersonalizedGetEmptyToken() {
        // Only create() has run here, so the initialization answer is still waiting on the main
        // looper.
        ActivityController<GuruActivity> controller = Robolectric.buildActivity(GuruActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).create();
        // While that answer is pending, isRaveInitializing is true and every state query answers
        // false.
        assertTrue(isRaveInitializing());
        assertFalse(isLoggedInRave() || isLoggedInRaveNotGuest() || isRaveValidUserNotGuest()
                || raveCheckReadinessOf("facebook") || raveIsCurrentUserAuthenticated() || isRaveInitialized());
        controller.start().postCreate(null).resume().visible();
        // Idling delivers the init answer: RaveSetInitDone(true) is always followed by
        // RaveUpdateAccessTokenAsync().
        assertEquals(List.of("RaveSetInitDone(true)", "RaveUpdateAccessTokenAsync()"), drain());
        assertTrue(isRaveInitialized() && isLoggedInRave());
        // A guest counts as logged in, but not as "not guest" and not as authenticated.
        assertFalse(isLoggedInRaveNotGuest() || isRaveValidUserNotGuest() || raveIsCurrentUserAuthenticated());
        assertEquals(RaveSocial.getCurrentUser().getRaveId(), raveGetUserId());

        // For a guest, the token fetch answers an error with no token, so native gets
        // RaveSetAccessToken with an empty argument, then a notification.
        raveFetchAccessToken();
        assertEquals(List.of("RaveSetAccessToken()", "EmitAuthStatusChangeNotification()"), drain());
        // A guest who picks a display name becomes personalized, yet still isn't "not guest" and
        // still gets an empty token.
        RaveSocial.personalize("Bo");
        assertTrue(isLoggedInRave());
        assertFalse(isLoggedInRaveNotGuest());
        raveFetchAccessToken();
        assertEquals(List.of("RaveSetAccessToken()", "EmitAuthStatusChangeNotification()"), drain());
    }

    @Test
    public void loginGetsTokenAndLogoutNotifies() {
        launch();
        // The account is registered after launch, so the guest made at init stays current until
        // sign-in. The drain drops the init callbacks.
        RaveSocial.registerAccount("r1", "Ann", "fb1");
        drain();
        raveLogin();
        assertEquals(List.of("RaveUpdateAccessTokenAsync()", "EmitAuthStatusChangeNotification()"), finishSignIn());
        assertTrue(isLoggedInRaveNotGuest() && isRaveValidUserNotGuest() && raveIsCurrentUserAuthenticated());

        raveFetchAccessToken();
        List<String> calls = drain();
        // Once signed in, the token is a random UUID string: 36 characters of hex digits and
        // hyphens, which is what the pattern checks.
        assertTrue(calls.toString(), calls.get(0).matches("RaveSetAccessToken\\([-0-9a-f]{36}\\)"));
        assertEquals("EmitAuthStatusChangeNotification()", calls.get(1));

        raveLogout();
        // raveLogout's own completion, bfgRave's logout observer and the login listener each tell native.
        assertEquals(3, drain().stream().filter("EmitAuthStatusChangeNotification()"::equals).count());
        assertFalse(isLoggedInRaveNotGuest() || isRaveValidUserNotGuest());
        // Logging out makes a new guest with a fresh random id, so the current id no longer equals
        // the account's "r1".
        assertFalse(raveGetUserId().equals("r1"));
    }

    @Test
    public void facebookLoginOfflineShowsMessageAndOnlineSignsIn() {
        launch();
        RaveSocial.registerAccount("r1", "Ann", "fb1");
        drain();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info, RaveSocial.isNetworkAvailable answers false.
        shadowOf(cm).setActiveNetworkInfo(null);
        raveLoginWithFacebook();
        ShadowLooper.idleMainLooper();
        // The offline message is an androidx dialog, not a Rave scene, and it causes no native
        // call.
        androidx.appcompat.app.AlertDialog offline = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offline.findViewById(android.R.id.message)).getText().toString()
                .startsWith("An internet connection is needed"));
        assertEquals(List.of(), drain());

        // Restores the network info saved before going offline, so the second attempt reaches the
        // sign-in scene.
        shadowOf(cm).setActiveNetworkInfo(online);
        raveLoginWithFacebook();
        assertEquals(List.of("RaveUpdateAccessTokenAsync()", "EmitAuthStatusChangeNotification()"), finishSignIn());
        assertEquals("fb1", raveGetFacebookUserID());
    }

    @Test
    public void profileAndFriendsComeFromSignedInUserAndContacts() throws Exception {
        launch();
        RaveSocial.registerAccount("r1", "Ann", "fb1");
        // The contact is added before sign-in and is still listed afterwards.
        RaveSocial.contactsManager.addContact("r2", "Bo", "fb2");
        raveLogin();
        finishSignIn();

        assertEquals("r1", raveGetUserId());
        assertEquals("fb1", raveGetFacebookUserID());
        JSONObject me = new JSONObject(raveGetCurrentUserProfile()).getJSONObject("raveUser");
        // Both uuid and raveId carry the Rave id "r1".
        assertEquals(List.of("r1", "r1", "Ann", "fb1"),
                List.of(me.get("uuid"), me.get("raveId"), me.get("playerName"), me.get("facebookId")));
        JSONObject friend = new JSONObject(raveGetFacebookFriendsCached()).getJSONArray("facebookFriends").getJSONObject(0);
        assertEquals(List.of("r2", "Bo", "fb2", "Rave"),
                List.of(friend.get("raveId"), friend.get("playerName"), friend.get("facebookId"), friend.get("profileType")));
        assertEquals("r2", new JSONObject(raveGetCachedPlayerProfileForFacebookUserID("fb2")).getJSONObject("raveUser").get("raveId"));
        // A Facebook id resolves to the signed-in user as well, not only to contacts.
        assertEquals("r1", new JSONObject(raveGetCachedPlayerProfileForFacebookUserID("fb1")).getJSONObject("raveUser").get("raveId"));
        // An unknown Facebook id gives an empty raveUser object rather than an empty string.
        assertEquals("{\"raveUser\":{}}", raveGetCachedPlayerProfileForFacebookUserID("fb9"));
        assertEquals("Bo", new JSONObject(raveGetCachedPlayerProfileForRaveUserID("r2")).getJSONObject("raveUser").get("playerName"));

        raveShowAccountInfo();
        assertEquals("Profile", shadowOf(dialog()).getTitle().toString());
        raveFindFriends();
        AlertDialog findFriends = dialog();
        assertEquals("Find friends", shadowOf(findFriends).getTitle().toString());
        assertTrue(shadowOf(findFriends).getMessage().toString().contains("Bo"));

        // Signing in clears the connected services, so Facebook isn't ready until
        // raveConnectToService runs.
        assertFalse(raveCheckReadinessOf("facebook"));
        raveConnectToService("facebook");
        // The error argument is null on success and appears as nothing after the comma.
        assertEquals(List.of("ServiceConnected(true, )"), drain());
        assertTrue(raveCheckReadinessOf("facebook"));

        // A contact added after the first read appears in the cache only once raveUpdateFacebook
        // has finished.
        RaveSocial.contactsManager.addContact("r3", "Cy", "fb3");
        raveUpdateFacebook();
        assertEquals(List.of("UpdateFacebookCallback()"), drain());
        assertEquals(getSerializedFacebookFriends(), raveGetFacebookFriendsCached());
        assertTrue(raveGetFacebookFriendsCached().contains("\"Cy\""));
    }

    @Test
    public void giftsAndRequestsAsJsonSendAndAccept() throws Exception {
        launch();
        drain();
        RaveSocial.giftsManager.addGiftType("coins", "Coins");
        RaveGift coins = RaveSocial.giftsManager.addGift("s1", "coins");
        RaveGift lives = RaveSocial.giftsManager.addGift("s2", "lives");
        RaveSocial.giftsManager.addGiftRequest("s3", "coins");

        // Requests aren't listed among the gifts: of three entries added, raveGetGifts returns
        // two.
        JSONArray gifts = new JSONObject(raveGetGifts()).getJSONArray("gifts");
        assertEquals(2, gifts.length());
        JSONObject g1 = gifts.getJSONObject(0), g2 = gifts.getJSONObject(1);
        // A gift whose type was registered shows the display name "Coins". timeSent is in
        // milliseconds, from Date.getTime.
        assertEquals(List.of(true, false, coins.getGiftId(), coins.getTimeSent().getTime(), "Coins", "s1"),
                List.of(g1.get("isGift"), g1.get("isGiftRequest"), g1.get("giftId"), g1.getLong("timeSent"), g1.get("giftType"), g1.get("senderRaveId")));
        // The "lives" type was never registered, so its raw id "lives" is reported as the type.
        assertEquals(List.of(lives.getGiftId(), lives.getTimeSent().getTime(), "lives", "s2"),
                List.of(g2.get("giftId"), g2.getLong("timeSent"), g2.get("giftType"), g2.get("senderRaveId")));

        JSONArray requests = new JSONObject(raveGetGiftRequests()).getJSONArray("gifts");
        assertEquals(1, requests.length());
        JSONObject r = requests.getJSONObject(0);
        assertEquals(List.of(false, true, "Coins", "s3"),
                List.of(r.get("isGift"), r.get("isGiftRequest"), r.get("requestType"), r.get("requesterRaveId")));

        // raveIsGiftType matches the registered display name, so "Coins" is true and the
        // unregistered "lives" is false.
        assertTrue(raveIsGiftType("Coins"));
        assertFalse(raveIsGiftType("lives"));
        raveSendGifts("coins", "u1,u2");
        // Native gets an empty first argument, then "u1,u2", then "coins".
        assertEquals(List.of("SendGiftSuccess(, u1,u2, coins)"), drain());
        raveAcceptGift(coins.getGiftId());
        assertEquals(List.of("AcceptGiftSuccess()"), drain());
        // Accepting a gift removes it, leaving one of the two.
        assertEquals(1, new JSONObject(raveGetGifts()).getJSONArray("gifts").length());
    }

    @Test
    public void afterInitErrorQueriesAnswerEmptyOrFalseAndActionsDoNothing() {
        // Makes the next initializeRave answer an error, so launch ends with initialization
        // failed.
        RaveSocial.failNextInit("boom");
        launch();
        // After a failed init, native still gets RaveUpdateAccessTokenAsync() after
        // RaveSetInitDone(false).
        assertEquals(List.of("RaveSetInitDone(false)", "RaveUpdateAccessTokenAsync()"), drain());
        // The gifts, request and contact added after the failure still don't show: every query
        // below answers "".
        RaveSocial.giftsManager.addGiftType("coins", "Coins");
        RaveSocial.giftsManager.addGift("s1", "coins");
        RaveSocial.giftsManager.addGiftRequest("s2", "coins");
        RaveSocial.contactsManager.addContact("r2", "Bo", "fb2");

        for (String answer : new String[]{raveGetUserId(), raveGetFacebookUserID(), raveGetCurrentUserProfile(),
                raveGetCachedPlayerProfileForRaveUserID("r2"), raveGetCachedPlayerProfileForFacebookUserID("fb2"),
                raveGetGifts(), raveGetGiftRequests(), getSerializedFacebookFriends()}) {
            assertEquals("", answer);
        }
        assertFalse(isLoggedInRave() || isLoggedInRaveNotGuest() || isRaveValidUserNotGuest() || raveIsGiftType("Coins")
                || raveCheckReadinessOf("facebook") || raveIsCurrentUserAuthenticated() || isRaveInitialized());

        // None of these actions reaches native or shows a dialog.
        raveFetchAccessToken();
        raveLogout();
        raveSendGifts("coins", "u1");
        raveConnectToService("facebook");
        raveShowAccountInfo();
        raveFindFriends();
        assertEquals(List.of(), drain());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
