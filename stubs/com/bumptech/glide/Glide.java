// Stand-in for Glide: entry point that hands out a request manager.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
