/*
 * Binds the views of the image-stream override layout to typed fields so callers can reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, which both end in bind, or pass an already inflated root straight to bind. bind looks
 * up seven children by id in a fixed order and fails fast if any is absent, so a built instance
 * holds non-null references in every field. The root is cast to CoordinatorLayout and kept
 * privately, reachable only through getRoot.
 */
package com.telvator.cascadef2p.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvator.cascadef2p.R;

import zendesk.belvedere.FloatingActionMenu;

public final class BelvedereImageStreamOverrideBinding implements ViewBinding {
    public final FrameLayout bottomSheet;
    public final View dismissArea;
    public final FloatingActionMenu floatingActionMenu;
    public final RecyclerView imageList;
    public final View imageStreamCompatShadow;
    public final Toolbar imageStreamToolbar;
    public final LinearLayout imageStreamToolbarContainer;
    /**
     * Root of the inflated tree; bind casts it only after all seven children are found, so a
     * layout with a different root type fails with ClassCastException instead of the missing-view
     * error.
     */
    private final CoordinatorLayout rootView;

    private BelvedereImageStreamOverrideBinding(CoordinatorLayout coordinatorLayout, FrameLayout frameLayout, View view, FloatingActionMenu floatingActionMenu, RecyclerView recyclerView, View compatShadow, Toolbar toolbar, LinearLayout linearLayout) {
        this.rootView = coordinatorLayout;
        this.bottomSheet = frameLayout;
        this.dismissArea = view;
        this.floatingActionMenu = floatingActionMenu;
        this.imageList = recyclerView;
        this.imageStreamCompatShadow = compatShadow;
        this.imageStreamToolbar = toolbar;
        this.imageStreamToolbarContainer = linearLayout;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static BelvedereImageStreamOverrideBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and without attaching, so the root gets no layout params from a
        // container.
        return inflate(layoutInflater, null, false);
    }

    public static BelvedereImageStreamOverrideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can build layout params
        // for it while the add happens in the next step; attachToParent true with a null parent
        // throws at addView.
        View root = layoutInflater.inflate(R.layout.belvedere_image_stream_override, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static BelvedereImageStreamOverrideBinding bind(View view) {
        // id is overwritten before each lookup so that, when a lookup returns null, the exception
        // below names that view; for example a missing toolbar leaves id at image_stream_toolbar.
        int id = R.id.bottom_sheet;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            id = R.id.dismiss_area;
            View dismissArea = ViewBindings.findChildViewById(view, id);
            if (dismissArea != null) {
                id = R.id.floating_action_menu;
                FloatingActionMenu floatingActionMenu = (FloatingActionMenu) ViewBindings.findChildViewById(view, id);
                if (floatingActionMenu != null) {
                    id = R.id.image_list;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                    if (recyclerView != null) {
                        id = R.id.image_stream_compat_shadow;
                        View compatShadow = ViewBindings.findChildViewById(view, id);
                        if (compatShadow != null) {
                            id = R.id.image_stream_toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                            if (toolbar != null) {
                                id = R.id.image_stream_toolbar_container;
                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout != null) {
                                    return new BelvedereImageStreamOverrideBinding((CoordinatorLayout) view, frameLayout, dismissArea, floatingActionMenu, recyclerView, compatShadow, toolbar, linearLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any nested check fails, since every branch that finds a null falls
        // through to here.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
