package com.developer.odoc.newflow.utility;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that automatically adjusts its column number based on the available space and the column width
 */

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean columnWidthChanged;

    /**
     * @param context     Current context, it will be used to access resources.
     * @param columnWidth The desired column width in dp.
     */
    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        // Starts with one span; the real count is set on the first layout.
        super(context, 1);
        // The column width is given in dp and stored in pixels.
        setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidth, context.getResources().getDisplayMetrics()));
    }

    public void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so the span count is recomputed only after
        // a real change.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        // The span count is computed here because the width and height are only known during
        // layout.
        if (columnWidthChanged && columnWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // 1080 px wide with 32 px padding and 300 px columns gives 1048 / 300 = 3 spans. Never
            // fewer than 1.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            // After this, later size changes such as rotation do not recompute spans unless the
            // column width changes.
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
