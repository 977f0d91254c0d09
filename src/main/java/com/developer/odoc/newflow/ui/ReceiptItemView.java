/*
 * Shows one receipt line as a label and a currency amount, with a heavier total style that adds a
 * divider. Values come from XML attributes in the constructor or from a QuoteRenderItem through
 * setData. Both paths feed setLabel, setAmount and setStyle; setStyle does not depend on the
 * amount, so it can be reapplied on its own.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.QuoteRenderItem;
import com.developer.odoc.newflow.utility.LayoutUtilities;

import java.text.DecimalFormat;

public class ReceiptItemView extends LinearLayout {

    private TextView tvLabel;
    private TextView tvAmount;
    private View divider;
    LinearLayout container;

    public ReceiptItemView(Context context) {
        this(context, null);
    }

    public ReceiptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices are positions in the ReceiptItemView styleable array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReceiptItemView, 0, 0);
        String label = a.getString(2);
        String currencySymbol = a.getString(1);
        // The amount attribute is read as an int, so XML amounts have no fraction, although
        // setAmount itself takes a float.
        int amount = a.getInt(0, 0);
        boolean isTotal = a.getBoolean(3, false);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_receipt_item, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        this.tvLabel = findViewById(R.id.tv_label);
        this.tvAmount = findViewById(R.id.tv_amount);
        this.divider = findViewById(R.id.divider);
        this.container = findViewById(R.id.container);

        setLabel(label);
        setAmount(currencySymbol, amount);
        setStyle(isTotal);
    }

    public void setData(QuoteRenderItem data) {
        setLabel(data.label);
        setAmount(data.value.currency, data.value.getValue());
        // The total style is chosen from the label text: any label containing "total" in any
        // letter case, such as "Grand Total", gets it.
        setStyle(data.label.toLowerCase().contains("total"));
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }

    /**
     * Negative amounts are shown as their absolute value in parentheses, in the negative colour.
     * DecimalFormat uses the default locale's grouping and rounds half-even to a whole number. For
     * example, "$" with -1234.6 gives "$ (1,235)" in an English locale, and 500 gives "$ 500".
     */
    public void setAmount(String currencySymbol, float amount) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(0);
        tvAmount.setText(String.format(amount < 0 ? "%s (%s)" : "%s %s", currencySymbol, df.format(Math.abs(amount))));
        tvAmount.setTextColor(getResources().getColor(amount < 0 ? R.color.receiptItem_negativeText : R.color.typography_content));
    }

    /**
     * Total rows show the divider and use the medium font at 17.5; other rows hide the divider
     * with GONE and use the light font at 17. The one-argument setTextSize takes scaled-pixel
     * units.
     */
    public void setStyle(boolean isTotal) {
        this.divider.setVisibility(isTotal ? VISIBLE : GONE);
        this.tvLabel.setTypeface(ResourcesCompat.getFont(getContext(), isTotal ? R.font.roboto_medium : R.font.roboto_light));
        this.tvLabel.setTextSize(isTotal ? 17.5f : 17f);
        this.tvAmount.setTypeface(ResourcesCompat.getFont(getContext(), isTotal ? R.font.roboto_medium : R.font.roboto_light));
        this.tvAmount.setTextSize(isTotal ? 17.5f : 17f);

        // Vertical padding is tighter for totals, 8 against 12. It is converted by
        // LayoutUtilities.getLength and applied to the top and bottom only.
        int padding = isTotal ? 8 : 12;
        this.container.setPadding(0, LayoutUtilities.getLength(getContext(), 2, padding), 0, LayoutUtilities.getLength(getContext(), 2, padding));
    }

}
