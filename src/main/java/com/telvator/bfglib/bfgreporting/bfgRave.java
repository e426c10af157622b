/*
 * Keeps three pieces of shared state on one instance: the delegate, whether the SDK's start
 * callback has run, and the error that callback gave. Both the initializeWithActivity callback and
 * setDelegate funnel into reportStart, so whichever of them arrives second triggers the login
 * report, in either order. The scene methods wrap each SDK scene with a listener that maps
 * success, error and neither to the delegate's success, failure and cancel methods.
 */
package com.telvator.bfglib.bfgreporting;

import android.app.Activity;

import co.ravesocial.sdk.RaveCompletionListener;
import co.ravesocial.sdk.RaveException;
import co.ravesocial.sdk.RaveScene;
import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.core.RaveUser;
import co.ravesocial.sdk.login.RaveLoginStatusListener;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Starts the Rave SDK and reports to one delegate. Once Rave has started, the delegate gets bfgRaveUserDidLogin with the
 * current user (a guest counts) or bfgRaveUserLoginError; a delegate set after that is told at once. The sign-in and
 * profile scenes report their end to the delegate, and a sign-out through the SDK gives bfgRaveUserDidLogout.
 */
public class bfgRave {

    private static final String TAG = "bfgRave";
    private static final bfgRave sInstance = new bfgRave();
    private bfgRaveDelegate mDelegate;
    /**
     * Stays false until the start callback runs. initializeWithActivity resets it, so a second
     * initialize hides the earlier result until the new callback arrives.
     */
    private boolean mStarted;
    private RaveException mStartError;
    /**
     * Registered with the SDK in initializeWithActivity. Only the LOGGED_OUT status is passed on;
     * other status changes and their errors are ignored.
     */
    private final RaveLoginStatusListener mLogoutObserver = new RaveLoginStatusListener() {
        @Override
        public void onLoginStatusChanged(RaveLoginStatusListener.RaveLoginStatus status, RaveException e) {
            if (status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT) {
                mDelegate.bfgRaveUserDidLogout();
            }
        }
    };

    public interface bfgRaveDelegate {
        void bfgRaveSignInSucceeded();
        void bfgRaveSignInCancelled();
        void bfgRaveSignInFailedWithError(Exception e);
        void bfgRaveUserDidLogin(LoginDetails details);
        void bfgRaveUserLoginError(Exception e);
        void bfgRaveSignInCOPPAResult(boolean earlyTerminationRequired);
        void bfgRaveUserDidLogout();
        void bfgRaveProfileFailedWithError(Exception e);
        void bfgRaveProfileSucceeded();
        void bfgRaveProfileCanceled();
        void bfgRaveChangeDisplayNameDidSucceed();
        void bfgRaveChangeDisplayNameDidFailWithError(Exception e);
    }

    /** The user a login reported. */
    public static class LoginDetails {
        /**
         * Both fields are read from the RaveUser once, at construction, and never change after
         * that.
         */
        private final String mRaveId;
        private final boolean mGuest;

        LoginDetails(RaveUser user) {
            mRaveId = user.getRaveId();
            mGuest = user.isGuest();
        }

        @Override
        public String toString() {
            return "LoginDetails{raveId=" + mRaveId + ", guest=" + mGuest + "}";
        }
    }

    public static bfgRave sharedInstance() {
        return sInstance;
    }

    /** Called by bfgManager.initializeWithActivity. */
    public void initializeWithActivity(Activity activity) {
        // Cleared before registering and starting, so reportStart stays silent until this start's
        // callback sets them again.
        mStarted = false;
        mStartError = null;
        // The same listener object is passed on every call to initializeWithActivity.
        RaveSocial.addLoginObserver(mLogoutObserver);
        RaveSocial.initializeRave(activity, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException e) {
                bfgLog.d(TAG, "Rave started, error: " + e);
                // Set before mStarted so that both reflect this start when reportStart runs below.
                // A null error means the start succeeded.
                mStartError = e;
                mStarted = true;
                reportStart();
            }
        });
    }

    public void setDelegate(bfgRaveDelegate delegate) {
        mDelegate = delegate;
        // If the start callback has already run, the new delegate is told at once; otherwise it
        // waits for the callback. Setting a delegate again repeats the report to the new one.
        reportStart();
    }

    public boolean isRaveInitialized() {
        // True only after the start callback ran without an error. It is false both before the
        // start ends and after a failed start.
        return mStarted && mStartError == null;
    }

    public boolean isCurrentAuthenticated() {
        // Initialization is checked first, so the SDK's authentication state is asked only after a
        // successful start.
        return isRaveInitialized() && RaveSocial.isAuthenticated();
    }

    public void presentSignIn(Activity activity) {
        RaveScene scene = new RaveScene.SignIn(activity);
        scene.setListener(new RaveScene.RaveSceneListener() {
            @Override
            public void onSceneComplete(boolean success, RaveException e) {
                bfgLog.d(TAG, "sign-in ended, success: " + success + ", error: " + e);
                // A successful sign-in makes two calls in this order: sign-in succeeded, then a
                // login with the now-current user.
                if (success) {
                    mDelegate.bfgRaveSignInSucceeded();
                    mDelegate.bfgRaveUserDidLogin(new LoginDetails(RaveSocial.getCurrentUser()));
                } else if (e != null) {
                    mDelegate.bfgRaveSignInFailedWithError(e);
                } else {
                    mDelegate.bfgRaveSignInCancelled();
                }
            }
        });
        scene.show();
    }

    public void presentProfile(Activity activity) {
        RaveScene scene = new RaveScene.Profile(activity);
        scene.setListener(new RaveScene.RaveSceneListener() {
            @Override
            public void onSceneComplete(boolean success, RaveException e) {
                bfgLog.d(TAG, "profile ended, success: " + success + ", error: " + e);
                if (success) {
                    mDelegate.bfgRaveProfileSucceeded();
                } else if (e != null) {
                    mDelegate.bfgRaveProfileFailedWithError(e);
                } else {
                    mDelegate.bfgRaveProfileCanceled();
                }
            }
        });
        scene.show();
    }

    /** Tells the delegate how starting ended, once both are there. */
    private void reportStart() {
        // Returns until both a delegate and a finished start exist. With a null delegate nothing
        // is lost, because setDelegate calls this again later.
        if (mDelegate == null || !mStarted) {
            return;
        }
        if (mStartError != null) {
            mDelegate.bfgRaveUserLoginError(mStartError);
        } else {
            mDelegate.bfgRaveUserDidLogin(new LoginDetails(RaveSocial.getCurrentUser()));
        }
    }
}
