// Stand-in for AndroidX DefaultItemAnimator: RecyclerView's stand-in does not animate.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
