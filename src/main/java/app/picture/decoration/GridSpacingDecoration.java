/*
 * Gives each cell left and right insets computed from its column, so that every column loses the
 * same width to gaps. With includeEdge, the outer sides, the first row's top and every row's
 * bottom get the full spacing. Without it, only the inner gaps and the tops of later rows are set.
 */
package app.picture.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtil;

/** Even gaps between the cells of a grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /** 0: taken from the list's GridLayoutManager. */
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    /** 8dp gaps, the outer edges included, as many columns as the grid has. */
    public GridSpacingDecoration(Context context) {
        this(0, ScreenUtil.dp2px(context, 8f), true);
    }

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount;
        if (spans == 0) {
            // A span count of 0 relies on the list using a GridLayoutManager; any other manager
            // fails this cast.
            spans = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position and are left without offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spans;
        if (includeEdge) {
            // Example with spacing 8 and 3 columns: column 0 gets left 8, right 2; column 1 gets
            // left 6, right 5; column 2 gets left 3, right 8. Every gap is then 8 (2+6, 5+3).
            outRect.left = spacing - column * spacing / spans;
            outRect.right = (column + 1) * spacing / spans;
            if (position < spans) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The same split without outer edges: spacing 8 and 3 columns give column 0 left 0,
            // right 6; column 1 left 2, right 3; column 2 left 5, right 0. Both inner gaps are 8.
            outRect.left = column * spacing / spans;
            outRect.right = spacing - (column + 1) * spacing / spans;
            if (position >= spans) {
                outRect.top = spacing;
            }
        }
    }
}
