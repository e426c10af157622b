/*
 * Binds the request list override layout, a CoordinatorLayout root with a shadow view, a floating
 * action button, a progress bar, a scene container and a toolbar, to typed fields. Both inflate
 * methods inflate the layout and then delegate to bind, which checks the five children in a fixed
 * order and builds the binding only when all exist. The root itself doubles as
 * requestListCoordinatorLayout, so that field and getRoot return the same object.
 */
package com.telvator.cascadef2p.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvator.cascadef2p.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import zendesk.support.request.ViewAlmostRealProgressBar;

public final class ZsActivityRequestListOverrideBinding implements ViewBinding {
    public final View requestListCompatShadow;
    /**
     * Same object as rootView; bind passes the cast root for both parameters, so no separate inner
     * coordinator is looked up.
     */
    public final CoordinatorLayout requestListCoordinatorLayout;
    public final FloatingActionButton requestListCreateNewTicketFab;
    public final ViewAlmostRealProgressBar requestListProgressBar;
    public final FrameLayout requestListSceneRoot;
    public final Toolbar requestListToolbar;
    private final CoordinatorLayout rootView;

    private ZsActivityRequestListOverrideBinding(CoordinatorLayout coordinatorLayout, View view, CoordinatorLayout innerCoordinatorLayout, FloatingActionButton floatingActionButton, ViewAlmostRealProgressBar viewAlmostRealProgressBar, FrameLayout frameLayout, Toolbar toolbar) {
        this.rootView = coordinatorLayout;
        this.requestListCompatShadow = view;
        this.requestListCoordinatorLayout = innerCoordinatorLayout;
        this.requestListCreateNewTicketFab = floatingActionButton;
        this.requestListProgressBar = viewAlmostRealProgressBar;
        this.requestListSceneRoot = frameLayout;
        this.requestListToolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static ZsActivityRequestListOverrideBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ZsActivityRequestListOverrideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent serves only for layout params; attaching by hand afterwards means bind always
        // receives the inflated root, whether or not it was attached.
        View root = layoutInflater.inflate(R.layout.zs_activity_request_list_override, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ZsActivityRequestListOverrideBinding bind(View view) {
        // Unlike the sibling bindings, id is not set before each lookup; each else branch assigns
        // the id of the view that failed, so the message below names the first missing child.
        int id;
        View compatShadow = ViewBindings.findChildViewById(view, R.id.request_list_compat_shadow);
        if (compatShadow != null) {
            // The root is cast as soon as the shadow is found, so a non-CoordinatorLayout root
            // fails here with ClassCastException before the remaining lookups run.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.request_list_create_new_ticket_fab);
            if (floatingActionButton != null) {
                ViewAlmostRealProgressBar viewAlmostRealProgressBar = (ViewAlmostRealProgressBar) ViewBindings.findChildViewById(view, R.id.request_list_progressBar);
                if (viewAlmostRealProgressBar != null) {
                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.request_list_scene_root);
                    if (frameLayout != null) {
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.request_list_toolbar);
                        if (toolbar != null) {
                            return new ZsActivityRequestListOverrideBinding(coordinatorLayout, compatShadow, coordinatorLayout, floatingActionButton, viewAlmostRealProgressBar, frameLayout, toolbar);
                        }
                        id = R.id.request_list_toolbar;
                    } else {
                        id = R.id.request_list_scene_root;
                    }
                } else {
                    id = R.id.request_list_progressBar;
                }
            } else {
                id = R.id.request_list_create_new_ticket_fab;
            }
        } else {
            id = R.id.request_list_compat_shadow;
        }
        // Reached from any else branch; for example a layout lacking the progress bar passes the
        // shadow and button checks, sets id to request_list_progressBar, and throws with that
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
