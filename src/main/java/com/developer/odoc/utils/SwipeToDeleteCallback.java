/*
 * A swipe-only ItemTouchHelper callback: dragging is off, and while a row is swiped left a red
 * band is painted over the part of the row's area that the row has uncovered.
 */
package com.developer.odoc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe a row to the left to delete it: a red band shows behind the row while it moves. The
 * subclass does the deleting in onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final ColorDrawable background = new ColorDrawable(Color.rgb(0xD3, 0x2F, 0x2F));

    public SwipeToDeleteCallback(Context context) {
        // A drag mask of 0 disables dragging; LEFT is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View row = viewHolder.itemView;
        // dX is negative while the row moves left. The band spans from the row's right edge back
        // by |dX|; for example, right 1080 and dX -200 give a band from 880 to 1080.
        if (dX < 0) {
            background.setBounds(row.getRight() + (int) dX, row.getTop(), row.getRight(), row.getBottom());
            background.draw(canvas);
        }
        // The default drawing comes after the band, so the moved row is drawn over it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
