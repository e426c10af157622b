// Stand-in for the Rave Social SDK's scenes (see RaveSocial): each is a plain android.app.AlertDialog whose buttons end
// it (Cancel, or Back, ends it cancelled). Offline a scene ends at once with an error and shows nothing. The listener
// hears success, cancel (e null) or the error.
package co.ravesocial.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import co.ravesocial.sdk.core.RaveUser;

public class RaveScene {
    public interface RaveSceneListener {
        void onSceneComplete(boolean success, RaveException e);
    }

    protected final Activity activity;
    private RaveSceneListener listener;

    public RaveScene(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RaveSceneListener listener) {
        this.listener = listener;
    }

    public void show() {
        RaveException e = RaveSocial.offlineError();
        if (e != null) {
            end(false, e);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setNegativeButton(android.R.string.cancel, (d, which) -> end(false, null))
                .setOnCancelListener(d -> end(false, null));
        build(builder);
        builder.show();
    }

    protected void build(AlertDialog.Builder builder) {
    }

    protected void end(boolean success, RaveException e) {
        if (listener != null) listener.onSceneComplete(success, e);
    }

    /** Signs in the latest registered account ("Sign in" button); ends cancelled at once when none is registered. */
    public static class SignIn extends RaveScene {
        public SignIn(Activity activity) {
            super(activity);
        }

        @Override
        public void show() {
            if (RaveSocial.account == null) end(false, null);
            else super.show();
        }

        @Override
        protected void build(AlertDialog.Builder builder) {
            final RaveUser account = RaveSocial.account;
            builder.setTitle("Sign in").setMessage(account.getDisplayName())
                    .setPositiveButton("Sign in", (d, which) -> {
                        RaveSocial.logIn(account);
                        end(true, null);
                    });
        }
    }

    /** Shows the current user; "Done" ends it. */
    public static class Profile extends RaveScene {
        public Profile(Activity activity) {
            super(activity);
        }

        @Override
        protected void build(AlertDialog.Builder builder) {
            builder.setTitle("Profile").setMessage(String.valueOf(RaveSocial.getCurrentUser()))
                    .setPositiveButton("Done", (d, which) -> end(true, null));
        }
    }
}
