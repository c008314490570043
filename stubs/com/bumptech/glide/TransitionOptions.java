// Stand-in for Glide: how a loaded image replaces the view's current one (a cross-fade duration, or none).
package com.bumptech.glide;

public abstract class TransitionOptions<CHILD, TranscodeType> {

    final int crossFadeMillis;

    protected TransitionOptions(int crossFadeMillis) {
        this.crossFadeMillis = crossFadeMillis;
    }
}
