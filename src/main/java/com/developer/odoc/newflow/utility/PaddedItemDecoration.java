package com.developer.odoc.newflow.utility;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item decoration that will pad the left and top of the first item and the right and bottom
 * of the last item in the recyclerview
 *
 */
public class PaddedItemDecoration extends RecyclerView.ItemDecoration {
  /**
   * A null side keeps the view's own padding for that side.
   */
  private Integer top;
  private Integer right;
  private Integer bottom;
  private Integer left;

  /**
   * Create an item decoration that will pad the first and last items of the recycler view by
   * the given amounts, converted from dp to pixels. A null amount keeps the view's own padding.
   *
   * @param ctx Context to grab DisplayMetrics from for conversion to pixels.
   * @param leftPadding The amount of padding in density-independent pixels to add to the left of the first item.
   * @param topPadding The amount of padding in density-independent pixels to add to the top of the first item.
   * @param rightPadding The amount of padding in density-independent pixels to add to the right of the last item.
   * @param bottomPadding The amount of padding in density-independent pixels to add to the bottom of the last item.
   */
  public PaddedItemDecoration(Context ctx, Float leftPadding, Float topPadding, Float rightPadding, Float bottomPadding) {
    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
    if (leftPadding != null) {
      // The cast truncates, so 5.5 dp at density 1.5 gives 8.25, so 8 px.
      left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, metrics);
    }

    if (topPadding != null) {
      top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPadding, metrics);
    }

    if (rightPadding != null) {
      right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, metrics);
    }

    if (bottomPadding != null) {
      bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomPadding, metrics);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    // Counts adapter items, not just the children currently attached.
    int totalItems = state.getItemCount();

    int itemPosition = parent.getChildAdapterPosition(view);

    // The adapter asked us about a view that isn't in the hierarchy anymore
    if (itemPosition == RecyclerView.NO_POSITION) return;

    // Set the offsets for the first item
    if (itemPosition == 0) {
      // Only left and top are replaced on the first item. Right and bottom come from the view's
      // own padding.
      int l = left != null ? left : view.getPaddingLeft();
      int t = top != null ? top : view.getPaddingTop();
      outRect.set(
          l,
          t,
          view.getPaddingRight(),
          view.getPaddingBottom());
    }

    // Set the offsets for the last item
    else if (totalItems > 0 && itemPosition == totalItems - 1) {
      // When there is only one item it takes the first-item branch, so right and bottom are not
      // applied to it.
      int r = right != null ? right: view.getPaddingRight();
      int b = bottom != null ? bottom : view.getPaddingBottom();
      outRect.set(
          view.getPaddingLeft(),
          view.getPaddingTop(),
          r,
          b);
    }

    // Set some default offsets
    else {
      outRect.set(
          view.getPaddingLeft(),
          view.getPaddingTop(),
          view.getPaddingRight(),
          view.getPaddingBottom());
    }
  }
}
