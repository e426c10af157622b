// Stand-in for the Rave Social SDK (a sign-in and social service, not served by the registries here): only what
// GuruActivity and bfgRave call. All state is in memory. initializeRave makes a guest user current; the sign-in scene
// (RaveScene.SignIn) signs in the account a test's own registerAccount call made, and logOut makes a new guest current.
// Gifts, gift types, requests and Facebook contacts are only what a test's own call put there (see RaveGiftsManager,
// RaveContactsManager). Answers come on the main looper. The network state is the ConnectivityManager's; offline,
// network calls answer an error. Test hooks: reset, failNextInit, registerAccount, personalize, addContact and the
// gifts manager's addGiftType, addGift, addGiftRequest.
package co.ravesocial.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import co.ravesocial.sdk.core.AccessTokenListener;
import co.ravesocial.sdk.core.RaveContact;
import co.ravesocial.sdk.core.RaveGiftsManager;
import co.ravesocial.sdk.core.RaveUser;
import co.ravesocial.sdk.login.RaveLoginStatusListener;
import co.ravesocial.sdk.login.RaveLoginStatusListener.RaveLoginStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RaveSocial {
    public static RaveUsersManager usersManager;
    public static RaveGiftsManager giftsManager;
    public static RaveContactsManager contactsManager;

    private static final Set<RaveLoginStatusListener> observers = new LinkedHashSet<>();
    private static final Set<String> connected = new HashSet<>();
    private static Context context;
    private static RaveUser current;
    static RaveUser account;
    private static String token, nextInitError;
    private static RaveLoginStatusListener loginListener;

    static {
        reset();
    }

    /** Test hook: forgets every user, account, gift, request, contact and the login listener. */
    public static void reset() {
        usersManager = new RaveUsersManager();
        giftsManager = new RaveGiftsManager();
        contactsManager = new RaveContactsManager();
        connected.clear();
        context = null;
        current = account = null;
        token = nextInitError = null;
        loginListener = null;
    }

    /** Test hook: the next initializeRave fails with this message. */
    public static void failNextInit(String message) {
        nextInitError = message;
    }

    /** Test hook: an account on the service; the sign-in scene signs in the latest one registered. */
    public static RaveUser registerAccount(String raveId, String displayName, String facebookId) {
        account = new RaveUser(raveId, displayName, facebookId, false);
        usersManager.users.put(raveId, account);
        return account;
    }

    /** Test hook: the current guest picks a display name, which makes the session personalized. */
    public static void personalize(String displayName) {
        current = new RaveUser(current.getRaveId(), displayName, null, true);
        usersManager.users.put(current.getRaveId(), current);
    }

    /** Starts the SDK: unless it is to fail, a guest is made current when nobody is, then listener hears the result. */
    public static void initializeRave(Context ctx, final RaveCompletionListener listener) {
        context = ctx.getApplicationContext();
        final RaveException e = nextInitError == null ? null : new RaveException(nextInitError);
        nextInitError = null;
        if (e == null && current == null) newGuest();
        answer(listener, e);
    }

    /** Told of every sign-in and sign-out, besides the one login listener. */
    public static void addLoginObserver(RaveLoginStatusListener observer) {
        observers.add(observer);
    }

    public static void setLoginListener(RaveLoginStatusListener listener) {
        loginListener = listener;
    }

    public static void onStart(Context ctx) {
        // nothing to do: the stand-in holds no connection
    }

    public static void onStop() {
        // nothing to do: the stand-in holds no connection
    }

    public static RaveUser getCurrentUser() { return current; }
    public static boolean isLoggedIn() { return current != null; }
    public static boolean isLoggedInAsGuest() { return current != null && current.isGuest() && current.getDisplayName() == null; }
    public static boolean isPersonalized() { return current != null && current.isGuest() && current.getDisplayName() != null; }
    public static boolean isAuthenticated() { return current != null && !current.isGuest(); }
    public static boolean isPluginReady(String plugin) { return connected.contains(plugin); }

    public static boolean isNetworkAvailable() {
        if (context == null) return false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Connects the current session to a service (e.g. Facebook): its plugin is ready from then on. */
    public static void connectTo(String service, RaveCompletionListener listener) {
        RaveException e = offlineError();
        if (e == null) connected.add(service);
        answer(listener, e);
    }

    /** Signs the user out; a new guest becomes current. */
    public static void logOut(RaveCompletionListener listener) {
        newGuest();
        status(RaveLoginStatus.LOGGED_OUT);
        answer(listener, null);
    }

    static void logIn(RaveUser user) {
        current = user;
        token = UUID.randomUUID().toString();
        connected.clear();
        status(RaveLoginStatus.LOGGED_IN);
    }

    private static void newGuest() {
        current = new RaveUser(UUID.randomUUID().toString().replace("-", ""), null, null, true);
        usersManager.users.put(current.getRaveId(), current);
        token = null;
        connected.clear();
    }

    private static void status(final RaveLoginStatus status) {
        List<RaveLoginStatusListener> all = new ArrayList<>(observers);
        if (loginListener != null) all.add(loginListener);
        for (final RaveLoginStatusListener l : all) post(() -> l.onLoginStatusChanged(status, null));
    }

    /** For the stand-in's own parts: runs r on the main looper, as network answers come. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** For the stand-in's own parts: posts listener's answer. */
    public static void answer(final RaveCompletionListener listener, final RaveException e) {
        post(() -> listener.onComplete(e));
    }

    /** For the stand-in's own parts: an error when offline, else null. */
    public static RaveException offlineError() {
        return isNetworkAvailable() ? null : new RaveException("Network unavailable");
    }

    /** Users the service knows: guests made here, registered accounts and contacts. */
    public static class RaveUsersManager {
        final Map<String, RaveUser> users = new HashMap<>();

        public RaveUser getUserById(String raveId) {
            return users.get(raveId);
        }

        /** A token for a signed-in user with an account; an error for a guest, nobody, or offline. */
        public void fetchAccessToken(final AccessTokenListener listener) {
            RaveException e = offlineError();
            if (e == null && !isAuthenticated()) e = new RaveException("No signed-in user");
            final RaveException error = e;
            final String answer = e == null ? token : null;
            post(() -> listener.onComplete(answer, error));
        }
    }

    /** The current user's Facebook friends on Rave: only those a test's own addContact call put there. */
    public static class RaveContactsManager {
        private final List<RaveContact> facebook = new ArrayList<>();

        /** Test hook: a Facebook friend who is a Rave user. */
        public RaveContact addContact(String raveId, String displayName, String facebookId) {
            RaveUser user = new RaveUser(raveId, displayName, facebookId, false);
            usersManager.users.put(raveId, user);
            RaveContact contact = new RaveContact(user);
            facebook.add(contact);
            return contact;
        }

        public List<RaveContact> getFacebook() {
            return new ArrayList<>(facebook);
        }

        public void updateFacebook(RaveCompletionListener listener) {
            answer(listener, offlineError());
        }
    }
}
