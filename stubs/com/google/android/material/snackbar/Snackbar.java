// Stand-in for Material Snackbar: a text bar added at the bottom of the view's nearest frame.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public void show() {
        ViewGroup parent = findParent();
        if (parent == null) {
            return;
        }
        TextView bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int pad = Math.round(16 * view.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        parent.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Only LENGTH_LONG times out here; Material dismisses any length but LENGTH_INDEFINITE.
        if (duration == LENGTH_LONG) {
            bar.postDelayed(() -> parent.removeView(bar), 2750);
        }
    }

    private ViewGroup findParent() {
        View current = view;
        while (current != null) {
            // Stops at the first FrameLayout; Material prefers a CoordinatorLayout or the content
            // frame, else the outermost FrameLayout.
            if (current instanceof FrameLayout) {
                return (ViewGroup) current;
            }
            ViewParent next = current.getParent();
            current = next instanceof View ? (View) next : null;
        }
        View root = view.getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }
}
