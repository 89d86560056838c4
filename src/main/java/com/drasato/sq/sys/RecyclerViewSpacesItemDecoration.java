package com.drasato.sq.sys;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Spacing (px) around the cells of a grid of {@code spanCount} columns. Keys: top_decoration,
 * bottom_decoration, left_decoration, right_decoration; left_decoration_first is the left space
 * of the first column, right_decoration_end the right space of the last one.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final HashMap<String, Integer> spaces;
    private final int spanCount;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces, int spanCount) {
        this.spaces = spaces;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        outRect.top = get("top_decoration");
        outRect.bottom = get("bottom_decoration");
        outRect.left = column == 0 && spaces.containsKey("left_decoration_first")
                ? get("left_decoration_first") : get("left_decoration");
        outRect.right = column == spanCount - 1 && spaces.containsKey("right_decoration_end")
                ? get("right_decoration_end") : get("right_decoration");
    }

    private int get(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }
}
