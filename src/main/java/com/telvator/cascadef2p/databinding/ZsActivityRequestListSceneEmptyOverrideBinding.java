/*
 * Binds the empty-state scene of the request list, a SwipeRefreshLayout root holding a description
 * text, a start-conversation button and a logo image. inflate builds the tree and hands its root
 * to bind, which needs all three children before it creates an instance.
 */
package com.telvator.cascadef2p.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvator.cascadef2p.R;

public final class ZsActivityRequestListSceneEmptyOverrideBinding implements ViewBinding {
    public final TextView requestListDescriptionEmpty;
    public final Button requestListEmptyStartConversation;
    public final SwipeRefreshLayout requestListSwipeRefreshLayoutEmpty;
    public final ImageView requestListZendeskLogoEmpty;
    /**
     * Holds the same SwipeRefreshLayout as requestListSwipeRefreshLayoutEmpty, since bind passes
     * the cast root for both.
     */
    private final SwipeRefreshLayout rootView;

    private ZsActivityRequestListSceneEmptyOverrideBinding(SwipeRefreshLayout swipeRefreshLayout, TextView textView, Button button, SwipeRefreshLayout swipeRefreshLayoutEmpty, ImageView imageView) {
        this.rootView = swipeRefreshLayout;
        this.requestListDescriptionEmpty = textView;
        this.requestListEmptyStartConversation = button;
        this.requestListSwipeRefreshLayoutEmpty = swipeRefreshLayoutEmpty;
        this.requestListZendeskLogoEmpty = imageView;
    }

    @Override
    public SwipeRefreshLayout getRoot() {
        return this.rootView;
    }

    public static ZsActivityRequestListSceneEmptyOverrideBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ZsActivityRequestListSceneEmptyOverrideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Attaching manually after inflation keeps bind working on the inflated root itself;
        // attachToParent true needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.zs_activity_request_list_scene_empty_override, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ZsActivityRequestListSceneEmptyOverrideBinding bind(View view) {
        int id = R.id.request_list_description_empty;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.request_list_empty_start_conversation;
            Button button = (Button) ViewBindings.findChildViewById(view, id);
            if (button != null) {
                // The root cast comes after the text and button checks but before the logo check,
                // so a root of another type fails with ClassCastException only when the first two
                // children exist.
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
                id = R.id.request_list_zendesk_logo_empty;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView != null) {
                    return new ZsActivityRequestListSceneEmptyOverrideBinding(swipeRefreshLayout, textView, button, swipeRefreshLayout, imageView);
                }
            }
        }
        // id holds the last id looked up, so the message names the first child that was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
