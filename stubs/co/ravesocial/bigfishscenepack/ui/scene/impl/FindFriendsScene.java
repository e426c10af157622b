// Stand-in for the Rave Social SDK's find-friends scene (see co.ravesocial.sdk.RaveSocial and RaveScene): a plain
// dialog listing the Facebook friends on Rave that the contacts manager holds; "Done" or Cancel ends it.
package co.ravesocial.bigfishscenepack.ui.scene.impl;

import android.app.Activity;
import android.app.AlertDialog;

import co.ravesocial.sdk.RaveScene;
import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.core.RaveContact;

public class FindFriendsScene extends RaveScene {
    public FindFriendsScene(Activity activity) {
        super(activity);
    }

    @Override
    protected void build(AlertDialog.Builder builder) {
        StringBuilder names = new StringBuilder();
        for (RaveContact contact : RaveSocial.contactsManager.getFacebook()) {
            names.append(contact.getUser().getDisplayName()).append('\n');
        }
        builder.setTitle("Find friends").setMessage(names).setPositiveButton("Done", (d, which) -> end(true, null));
    }
}
