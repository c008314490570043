/*
 * Paints one divider drawable under each attached child except the last, as a RecyclerView item
 * decoration drawn before the items themselves.
 */
package decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable, at its own height, between the rows of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once at construction and reused for every row, with its bounds reset before each
     * draw.
     */
    private final Drawable divider;

    public DividerDecoration(Context context, int drawableRes) {
        divider = context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's inner edges: a 1080-wide list with 16 padding each side draws
        // from 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // No divider below the last row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The divider's top is the child's bottom and its height is the drawable's intrinsic
            // height.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
