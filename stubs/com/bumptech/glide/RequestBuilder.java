// Stand-in for Glide: reads the image at a URL off the main thread and sets it on an ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RequestBuilder<T> {

    private final String url;
    private boolean centerCrop;
    private int crossFadeMillis;

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder<T> centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestBuilder<T> transition(TransitionOptions<?, ?> options) {
        crossFadeMillis = options == null ? 0 : options.crossFadeMillis;
        return this;
    }

    public void into(ImageView view) {
        // A null URL leaves the view untouched; Glide clears it and shows any fallback.
        if (url == null) {
            return;
        }
        // Each call gets a new thread, with no cache or cancelling as Glide has, so older loads
        // may land last.
        new Thread(() -> {
            Bitmap bitmap;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                return;
            }
            if (bitmap != null) {
                new Handler(Looper.getMainLooper()).post(() -> show(view, bitmap));
            }
        }, "glide-load").start();
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Drawable image = new BitmapDrawable(view.getResources(), bitmap);
        if (crossFadeMillis <= 0) {
            view.setImageDrawable(image);
            return;
        }
        Drawable current = view.getDrawable();
        Drawable from = current != null ? current : new ColorDrawable(Color.TRANSPARENT);
        TransitionDrawable fade = new TransitionDrawable(new Drawable[] {from, image});
        fade.setCrossFadeEnabled(true);
        view.setImageDrawable(fade);
        fade.startTransition(crossFadeMillis);
    }
}
