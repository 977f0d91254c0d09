/*
 * Custom list item that shows one subscription package and animates between a selected and an
 * unselected look. The constructor inflates the item layout into this view and caches its child
 * views. setData fills the name, summary, HTML description, title and formatted price from a
 * SubscriptionPackage. setSubsSelected flips the backgrounds of the view field and the price-value
 * label, which must both be TransitionDrawables, and animates the text colour of every label over
 * the same duration, keeping the current state in isSelected.
 */
package com.developer.odoc.newflow.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.ColorUtils;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.subs.SubscriptionPackage;

import java.text.NumberFormat;
import java.util.Objects;

public class SubsItemView extends LinearLayout {

    /**
     * Title for which setData hides the price-value label; it is compared with equals, so case and
     * spacing must match exactly.
     */
    private static final String ODOC_PRO_MEMBERSHIP = "oDoc Pro Membership";
    /**
     * Milliseconds shared by the drawable transitions and every text-colour animator, so they all
     * finish together.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Property name for ObjectAnimator, which resolves it to TextView.setTextColor(int) and calls
     * that on each frame.
     */
    private static final String TEXT_COLOR = "textColor";
    /**
     * Last state applied by setSubsSelected; it starts false, so a first call with false does
     * nothing.
     */
    private boolean isSelected = false;

    private TextView tvName;
    private TextView tvSummary;
    private TextView tvPrice;
    private TextView tvPriceDetail;
    private TextView tvPriceValue;
    private TextView tvTitle;
    private TextView tvDescription;
    private Group grpSubs;
    /**
     * Its background must be a TransitionDrawable, because setSubsSelected casts it; the same
     * holds for tvPriceValue's background.
     */
    public View view;

    public SubsItemView(Context context) {
        this(context, null);
    }

    public SubsItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflates the item layout straight into this LinearLayout; requireNonNull turns a missing
        // inflater service into a NullPointerException here rather than later.
        Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_subscription_item, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvName = findViewById(R.id.tv_name);
        tvSummary = findViewById(R.id.tv_summary);
        tvPrice = findViewById(R.id.tv_price);
        tvPriceDetail = findViewById(R.id.tv_price_detail);
        tvPriceValue = findViewById(R.id.tv_price_value);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        grpSubs = findViewById(R.id.grp_subs);
        view = findViewById(R.id.view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setData(SubscriptionPackage subscriptionPackage) {
        // A null description marks the no-subscription entry: the subscription group is hidden and
        // the name label gets a fixed string instead.
        if (subscriptionPackage.description == null) {
            grpSubs.setVisibility(GONE);
            tvName.setText(R.string.subscription_item_title_no_subscription);
        }
        tvSummary.setText(subscriptionPackage.getSummary());

        if (subscriptionPackage.getDescription() != null) {
            // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.setText(Html.fromHtml(subscriptionPackage.getDescription(), Html.FROM_HTML_MODE_COMPACT));

            } else
                tvDescription.setText(Html.fromHtml(subscriptionPackage.getDescription()));
        }

        tvTitle.setText(subscriptionPackage.getTitle());
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true);
        numberFormat.setMaximumFractionDigits(0);

        // The amount value is divided by 100 and formatted with grouping and no fraction digits,
        // so a value of 250000 with currency LKR shows as "LKR 2,500" in an English locale.
        String amount = String.format("%s %s", subscriptionPackage.getAmount().currency, numberFormat.format(subscriptionPackage.amount.value / 100));
        tvPrice.setText(amount);

        // Hides the detail line when there is no amount text, whether it is null or empty.
        if (subscriptionPackage.amountText == null || subscriptionPackage.amountText.isEmpty())
            tvPriceDetail.setVisibility(GONE);
        else
            tvPriceDetail.setText(subscriptionPackage.getAmountText());

        if (subscriptionPackage.title != null && subscriptionPackage.title.equals(ODOC_PRO_MEMBERSHIP))
            tvPriceValue.setVisibility(GONE);
        else
            tvPriceValue.setVisibility(VISIBLE);

    }

    public void setSubsSelected(boolean selected) {
        // reverseTransition flips a drawable each time it runs, so re-applying the current state
        // would leave the backgrounds out of step with isSelected.
        if (selected == isSelected) return;
        int textColor, textSubTitleColor, priceColor, priceValueColor;
        // Both branches call reverseTransition, and the direction comes from the drawable's
        // current end; only the colour targets differ between them.
        if (selected) {
            ((TransitionDrawable) view.getBackground()).reverseTransition(ANIMATION_DURATION);
            ((TransitionDrawable) tvPriceValue.getBackground()).reverseTransition(ANIMATION_DURATION);
            textColor = getResources().getColor(R.color.delivery_button_text);
            textSubTitleColor = getResources().getColor(R.color.b2c_subs_accent);
            priceColor = getResources().getColor(android.R.color.white);
            priceValueColor = getResources().getColor(android.R.color.white);
        } else {
            ((TransitionDrawable) view.getBackground()).reverseTransition(ANIMATION_DURATION);
            ((TransitionDrawable) tvPriceValue.getBackground()).reverseTransition(ANIMATION_DURATION);
            textColor = getResources().getColor(android.R.color.white);
            textSubTitleColor = getResources().getColor(android.R.color.white);
            priceColor = getResources().getColor(R.color.typography_subtitle);
            priceValueColor = getResources().getColor(R.color.b2c_subs_accent);
        }

        // Each animator runs from the branch's start colour to its end colour, and the end colour
        // is forced opaque here and for the title and description.
        ObjectAnimator.ofObject(tvName, TEXT_COLOR, new ArgbEvaluator(), textColor, ColorUtils.setAlphaComponent(priceColor, 0xff)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvTitle, TEXT_COLOR, new ArgbEvaluator(), textColor, ColorUtils.setAlphaComponent(priceColor, 0xff)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvDescription, TEXT_COLOR, new ArgbEvaluator(), textColor, ColorUtils.setAlphaComponent(priceColor, 0xff)).setDuration(ANIMATION_DURATION).start();
        // An alpha of 0x99 (153 of 255, about 60%) makes the summary and price-detail text fainter
        // than the main labels.
        ObjectAnimator.ofObject(tvSummary, TEXT_COLOR, new ArgbEvaluator(), textColor, ColorUtils.setAlphaComponent(priceColor, 0x99)).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvPriceDetail, TEXT_COLOR, new ArgbEvaluator(), textColor, ColorUtils.setAlphaComponent(priceColor, 0x99)).setDuration(ANIMATION_DURATION).start();
        // The price and price-value labels swap the same two colours in opposite directions.
        ObjectAnimator.ofObject(tvPrice, TEXT_COLOR, new ArgbEvaluator(), textSubTitleColor, priceValueColor).setDuration(ANIMATION_DURATION).start();
        ObjectAnimator.ofObject(tvPriceValue, TEXT_COLOR, new ArgbEvaluator(), priceValueColor, textSubTitleColor).setDuration(ANIMATION_DURATION).start();
        isSelected = selected;
    }
}
