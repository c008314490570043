// Stand-in for AndroidX LinearLayoutManager: RecyclerView's stand-in always lays rows out vertically.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
