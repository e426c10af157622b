/*
 * Gives typed access to the splash screen layout, a LinearLayout root holding one ImageView.
 * Either inflate method ends in bind, which returns an instance only when that image view is
 * present.
 */
package com.telvator.cascadef2p.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvator.cascadef2p.R;

public final class SplashscreenBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView splashimage;

    private SplashscreenBinding(LinearLayout linearLayout, ImageView imageView) {
        this.rootView = linearLayout;
        this.splashimage = imageView;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static SplashscreenBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, since the root is added to it after
     * inflation rather than by the inflater.
     */
    public static SplashscreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.splashscreen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static SplashscreenBinding bind(View view) {
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.splashimage);
        if (imageView != null) {
            return new SplashscreenBinding((LinearLayout) view, imageView);
        }
        // A missing image view raises NullPointerException naming its resource; a root that is not
        // a LinearLayout fails at the cast above instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.splashimage)));
    }
}
