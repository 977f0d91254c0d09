/*
 * Shows one payment summary line: an amount text with an optional tag icon, styled from a
 * Summary's bold, promo and corporate flags. Every constructor inflates the layout and binds the
 * two child views through ButterKnife, so they are ready before setSummary is called.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.Summary;
import com.developer.odoc.R;

public class SummaryView  extends ConstraintLayout {
    /**
     * Filled by ButterKnife.bind in init and null until then.
     */
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.iv_decorator) ImageView ivDecorator;

    public SummaryView(Context context) {
        super(context);
        init(context);
    }

    public SummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.view_payment_summary, this);
        // Binding has to follow inflation, because it looks the views up among the inflated
        // children.
        ButterKnife.bind(this);
    }

    public void setSummary(Summary summary){
        if (summary.getAmount() != null) {
            tvAmount.setVisibility(VISIBLE);
            // Made visible up front; the last branch below hides it again when no tag applies.
            ivDecorator.setVisibility(VISIBLE);
            tvAmount.setText(summary.getAmount());
            // Bold is applied here and reset to normal otherwise, so a view reused for a non-bold
            // summary does not keep a bold typeface.
            if (summary.getIsBold())
                tvAmount.setTypeface(null, Typeface.BOLD);
            else
                tvAmount.setTypeface(null, Typeface.NORMAL);
            // Promo is checked first, so a summary flagged as both promo and corporate shows the
            // promo colour and tag.
            if (summary.getIsPromo()) {
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.promo_green_color));
                ivDecorator.setImageResource(R.drawable.promotag_3x);
                ivDecorator.setVisibility(VISIBLE);
            } else if (summary.getIsCorporate()) {
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.corporate_yellow_color));
                ivDecorator.setImageResource(R.drawable.corporatetag_3x);
                ivDecorator.setVisibility(VISIBLE);
            } else {
                // Resetting the colour and hiding the tag keeps a reused view from showing the
                // previous summary's styling.
                tvAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                ivDecorator.setVisibility(GONE);
            }
        } else {
            // A null amount hides the whole line, whatever the other flags are.
            tvAmount.setVisibility(GONE);
            ivDecorator.setVisibility(GONE);
        }
    }
}
