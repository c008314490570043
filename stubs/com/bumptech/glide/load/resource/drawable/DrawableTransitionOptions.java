// Stand-in for Glide: cross-fade options for drawables.
package com.bumptech.glide.load.resource.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

public class DrawableTransitionOptions extends TransitionOptions<DrawableTransitionOptions, Drawable> {

    private DrawableTransitionOptions(int durationMillis) {
        super(durationMillis);
    }

    public static DrawableTransitionOptions withCrossFade() {
        return new DrawableTransitionOptions(300);
    }
}
