/*
 * Full-screen image viewer. setUrl stores the address in the arguments, and onCreateView builds a
 * black frame that absorbs touches, holding one centred ImageView that Picasso fills from that
 * address.
 */
package com.wellelia.main.code.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelia.main.code.base.BaseFragment;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen over the activity content. The URL is kept in the arguments, so a
 * recreated fragment still has it.
 */
public class ImageViewFragment extends BaseFragment {

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the URL travels in the arguments.
     */
    public ImageViewFragment() {
    }

    public void setUrl(String url) {
        // Each call replaces the whole arguments bundle, so call it before the fragment is added.
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(inflater.getContext());
        rootView.setBackgroundColor(Color.BLACK);
        // Clickable, so touches do not reach the content underneath.
        rootView.setClickable(true);

        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rootView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Without setUrl there are no arguments, and the screen stays black.
        if (getArguments() != null) {
            Picasso.get().load(getArguments().getString("url")).into(imageView);
        }
        return rootView;
    }
}
