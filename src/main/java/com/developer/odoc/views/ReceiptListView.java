/*
 * Shows receipt line items in a list whose height is set to the sum of all row heights, so every
 * row fits in its bounds. setItems builds the nested adapter, measures each row it produces, then
 * writes the total into the layout params. The adapter caches each row's child views and default
 * styling in a holder kept as the row's tag, and restyles rows from the item's corporate, promo
 * and bold flags.
 */
package com.developer.odoc.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.developer.odoc.Model.LineItem;
import com.developer.odoc.R;

import java.util.List;

import life.odoc.logger.Log;

/**
 * A ListView styled for receipts.
 */
public class ReceiptListView extends ListView {
    private static final String TAG = "ReceiptListView";

    public ReceiptListView(Context context) {
        super(context);
        initializeView();
    }

    public ReceiptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public ReceiptListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }

    private void initializeView() {
        // Remove the dividers between rows.
        setDividerHeight(0);
        // With no divider drawable ListView keeps the divider height at 0, which setItems adds per
        // gap between rows.
        setDivider(null);
    }

    /**
     * Reads and rewrites the current layout params, so the view must already have them, as it does
     * once inflated into a parent.
     */
    public void setItems(List<LineItem> items) {
        Adapter adapter = new Adapter(getContext(), R.layout.item_receipt, items);
        setAdapter(adapter);

        // Set height to fit all rows: make this view tall enough to fit all its contents.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes getView inflate a fresh row just for measuring; it is not
            // one of the rows displayed.
            View listItem = adapter.getView(i, null, this);
            listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: rows of 40, 40 and 60 px give 140; divider height is 0, so the (count - 1) term
        // adds nothing.
        params.height = totalHeight + getDividerHeight() * (adapter.getCount() - 1);
        setLayoutParams(params);
        requestLayout();
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each LineItem's label, amount, currency and strike-through text into an item_receipt
     * row.
     */
    public static class Adapter extends ArrayAdapter<LineItem> {
        /**
         * Every row reports disabled, so the list delivers no clicks and draws no selection for
         * it.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Store reference to child views for quick access.
         */
        private class ViewHolder {
            private TextView label;
            private TextView currency;
            private TextView amount;
            private TextView strikeThrough;
            private ImageView decorator;
            /**
             * Amount and decorator styling as first inflated, restored for plain rows so a reused
             * row loses earlier tinting.
             */
            private ColorStateList amountColors;
            private int decoratorVisibility;
            private Drawable decoratorImage;
        }

        public Adapter(Context context, int textViewResourceId, List<LineItem> data) {
            super(context, textViewResourceId, data);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = convertView;
            if (row == null) {
                row = mInflater.inflate(R.layout.item_receipt, parent, false);
            }
            try {
                Adapter.ViewHolder holder = (Adapter.ViewHolder) row.getTag();
                // A freshly inflated row has no tag, so lookups and default-style capture run once
                // per row view; the holder is stored as the tag after binding.
                if(holder == null) {
                    holder = new Adapter.ViewHolder();
                    holder.label = (TextView) row.findViewById(R.id.label);
                    holder.amount = (TextView) row.findViewById(R.id.amount);
                    holder.currency = (TextView) row.findViewById(R.id.currency);
                    holder.strikeThrough = (TextView) row.findViewById(R.id.strikethroughtext);
                    holder.decorator = (ImageView) row.findViewById(R.id.decorator);
                    holder.amountColors = holder.amount.getTextColors();
                    holder.decoratorVisibility = holder.decorator.getVisibility();
                    holder.decoratorImage = holder.decorator.getDrawable();
                }
                LineItem item = getItem(position);
                holder.label.setText(item.getLabel());
                holder.amount.setText(item.getAmount());
                holder.currency.setText(item.getCurrency());
                holder.strikeThrough.setText(item.getStrikethroughText());
                // Corporate takes precedence when both flags are set; each branch sets colour,
                // decorator visibility and image so nothing carries over from a recycled row.
                if (item.getIsCorporate()) {
                    holder.amount.setTextColor(ContextCompat.getColor(getContext(), R.color.corporate_yellow_color));
                    holder.decorator.setVisibility(View.VISIBLE);
                    holder.decorator.setImageResource(R.drawable.corporatetag_3x);
                } else if (item.getIsPromo()) {
                    holder.amount.setTextColor(ContextCompat.getColor(getContext(), R.color.promo_green_color));
                    holder.decorator.setVisibility(View.VISIBLE);
                    holder.decorator.setImageResource(R.drawable.promotag_3x);
                } else {
                    holder.amount.setTextColor(holder.amountColors);
                    holder.decorator.setVisibility(holder.decoratorVisibility);
                    holder.decorator.setImageDrawable(holder.decoratorImage);
                }
                // Bold is set or cleared on all four texts for the same reason.
                if (item.getIsBold()) {
                    holder.label.setTypeface(null, Typeface.BOLD);
                    holder.amount.setTypeface(null, Typeface.BOLD);
                    holder.currency.setTypeface(null, Typeface.BOLD);
                    holder.strikeThrough.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.label.setTypeface(null, Typeface.NORMAL);
                    holder.amount.setTypeface(null, Typeface.NORMAL);
                    holder.currency.setTypeface(null, Typeface.NORMAL);
                    holder.strikeThrough.setTypeface(null, Typeface.NORMAL);
                }
                // Strike-through follows the text just set: any non-empty text is struck and empty
                // text has the flag cleared, with other paint flags kept.
                if (holder.strikeThrough.length() > 0) {
                    holder.strikeThrough.setPaintFlags(holder.strikeThrough.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.strikeThrough.setPaintFlags(holder.strikeThrough.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                row.setTag(holder);
            } catch (ClassCastException e) {
                Log.error(TAG, "Failed to cast view holder", e);
            }

            return row;
        }
    }
}
