/*
 * Binds the article view override layout to typed fields: a voting container, a contact button, an
 * attachment list, a shadow view, a web view for the content, a progress bar and a toolbar under a
 * CoordinatorLayout root. Both inflate methods end in bind, which looks up the seven children in
 * order and returns an instance only when every one is present, otherwise throwing with the name
 * of the first missing id. The root object fills both rootView and
 * viewArticleAttachmentCoordinator.
 */
package com.telvator.cascadef2p.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvator.cascadef2p.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ZsActivityViewArticleOverrideBinding implements ViewBinding {
    public final View articleVotingContainer;
    public final FloatingActionButton contactUsButton;
    /**
     * Not looked up separately; it is the same CoordinatorLayout as the root.
     */
    public final CoordinatorLayout viewArticleAttachmentCoordinator;
    public final ListView viewArticleAttachmentList;
    public final View viewArticleCompatShadow;
    public final WebView viewArticleContentWebview;
    public final ProgressBar viewArticleProgress;
    public final Toolbar viewArticleToolbar;
    private final CoordinatorLayout rootView;

    private ZsActivityViewArticleOverrideBinding(CoordinatorLayout coordinatorLayout, View view, FloatingActionButton floatingActionButton, CoordinatorLayout attachmentCoordinator, ListView listView, View compatShadow, WebView webView, ProgressBar progressBar, Toolbar toolbar) {
        this.rootView = coordinatorLayout;
        this.articleVotingContainer = view;
        this.contactUsButton = floatingActionButton;
        this.viewArticleAttachmentCoordinator = attachmentCoordinator;
        this.viewArticleAttachmentList = listView;
        this.viewArticleCompatShadow = compatShadow;
        this.viewArticleContentWebview = webView;
        this.viewArticleProgress = progressBar;
        this.viewArticleToolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static ZsActivityViewArticleOverrideBinding inflate(LayoutInflater layoutInflater) {
        // Inflates with no parent and without attaching, so the root gets no container layout
        // params.
        return inflate(layoutInflater, null, false);
    }

    public static ZsActivityViewArticleOverrideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Attaching by hand after inflation keeps bind working on the inflated root;
        // attachToParent true needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.zs_activity_view_article_override, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ZsActivityViewArticleOverrideBinding bind(View view) {
        CoordinatorLayout coordinatorLayout;
        View compatShadow;
        // id is updated before each lookup so the exception at the end reports the child whose
        // lookup returned null.
        int id = R.id.article_voting_container;
        View votingContainer = ViewBindings.findChildViewById(view, id);
        if (votingContainer != null) {
            id = R.id.contact_us_button;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, id);
            if (floatingActionButton != null) {
                // The root is cast after the voting container and contact button are found, so a
                // root of another type fails here with ClassCastException instead of reaching the
                // missing-view error.
                coordinatorLayout = (CoordinatorLayout) view;
                id = R.id.view_article_attachment_list;
                ListView listView = (ListView) ViewBindings.findChildViewById(view, id);
                // The shadow lookup and its id assignment sit inside the condition;
                // short-circuiting means a missing list leaves id at view_article_attachment_list,
                // while a present list with a missing shadow leaves it at
                // view_article_compat_shadow.
                if (listView != null && (compatShadow = ViewBindings.findChildViewById(view, (id = R.id.view_article_compat_shadow))) != null) {
                    id = R.id.view_article_content_webview;
                    WebView webView = (WebView) ViewBindings.findChildViewById(view, id);
                    if (webView != null) {
                        id = R.id.view_article_progress;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                        if (progressBar != null) {
                            id = R.id.view_article_toolbar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, id);
                            if (toolbar != null) {
                                // The same root is passed twice, once as rootView and once as the
                                // attachment coordinator.
                                return new ZsActivityViewArticleOverrideBinding(coordinatorLayout, votingContainer, floatingActionButton, coordinatorLayout, listView, compatShadow, webView, progressBar, toolbar);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
