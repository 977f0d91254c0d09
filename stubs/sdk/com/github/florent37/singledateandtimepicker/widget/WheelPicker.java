// Stand-in for the WheelPicker base of the app's SingleDateAndTimePicker fork
// (com.github.florent37:singledateandtimepicker, not served; the app's WheelSingleDayPicker extends it): a
// vertical wheel that draws the selected item and its neighbours. Dragging scrolls it item by item and a tap
// above or below the middle steps to that item; a changed selection is reported to onItemSelected.
package com.github.florent37.singledateandtimepicker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class WheelPicker extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Adapter adapter = new Adapter(new ArrayList<>());
    private int selected;
    private float downY;
    private int downSelected;

    public WheelPicker(Context context, AttributeSet attrs) {
        // Unlike the library's wheel, no styled attributes are read: text size, colours and
        // visible item count are fixed here.
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract void onItemSelected(int position, Object item);

    protected abstract void onItemCurrentScroll(int position, Object item);

    protected abstract String getFormattedValue(Object value);

    public abstract int getDefaultItemPosition();

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.picker = this;
        selected = clamp(getDefaultItemPosition());
        requestLayout();
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = clamp(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, adapter.getItemCount() - 1));
    }

    private void dataChanged() {
        selected = clamp(selected);
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            width = Math.max(width, paint.measureText(getFormattedValue(adapter.getItem(i))));
        }
        int minWidth = (int) (width + paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int minHeight = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int position = selected + offset;
            if (position < 0 || position >= adapter.getItemCount()) continue;
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(offset == 0);
            canvas.drawText(getFormattedValue(adapter.getItem(position)), getWidth() / 2f,
                    centerY + offset * itemHeight, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter.getItemCount() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag moves in whole items, with none of the library's fling or animated
                // scrolling.
                int position = clamp(downSelected - Math.round((event.getY() - downY) / itemHeight()));
                if (position != selected) {
                    selected = position;
                    onItemCurrentScroll(selected, adapter.getItem(selected));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    selected = clamp(selected + Math.round((event.getY() - getHeight() / 2f) / itemHeight()));
                    invalidate();
                }
                if (selected != downSelected) onItemSelected(selected, adapter.getItem(selected));
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (selected != downSelected) onItemSelected(selected, adapter.getItem(selected));
                return true;
            default:
                return true;
        }
    }

    public static class Adapter {
        private final List<Object> data = new ArrayList<>();
        private WheelPicker picker;

        public Adapter(List<?> data) {
            this.data.addAll(data);
        }

        /** Replaces the items; the wheel keeps its position, moved back onto the list when it got shorter. */
        public void refresh(List<?> data) {
            this.data.clear();
            this.data.addAll(data);
            if (picker != null) picker.dataChanged();
        }

        public int getItemCount() {
            return data.size();
        }

        public String getItemText(int position) {
            return String.valueOf(data.get(position));
        }

        public Object getItem(int position) {
            return data.get(position);
        }
    }
}
