/*
 * Shows a visit price, a review count and one action button with a progress spinner, and can
 * switch between a dark and a light colour scheme. The constructor reads XML attributes, inflates
 * the layout, then pushes the values through the public setters. The button text depends on two
 * stored strings, actionText and secondaryActionText, and on the button's primary flag;
 * setPrimaryAction and setProcessing both rewrite it, so the last of these calls decides what is
 * shown. setColorMode animates backgrounds and text colours and needs both the root and the button
 * backgrounds to be TransitionDrawables.
 */
package com.developer.odoc.newflow.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.developer.odoc.R;

import java.text.MessageFormat;

public class PriceIndicatorView extends ConstraintLayout {

    private static final int ANIMATION_DURATION = 250;
    private static final String TEXT_COLOR = "textColor";

    private TextView tvPrice;
    private TextView tvVisit;
    private TextView tvReviews;
    private CustomStateButton btnAction;
    private ProgressBar progressBar;
    private TextView tvRating;
    /**
     * Starts true to match the attribute default, so building the view with the default does not
     * animate; because light mode runs startTransition, the TransitionDrawable backgrounds rest on
     * their first layer in dark mode.
     */
    private boolean isDarkMode = true;
    private String secondaryActionText = "";
    private String actionText = "";

    public PriceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices are positions in the PriceIndicatorView styleable array. The locals shadow the
        // fields of the same name; the setters below are what update the fields.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PriceIndicatorView, 0, 0);
        String price = a.getString(3);
        a.getFloat(5, 0);
        int numReviews = a.getInt(6, 0);
        String actionText = a.getString(0);
        boolean isDarkMode = a.getBoolean(2, true);
        boolean isPrimaryAction = a.getBoolean(4, true);
        String secondaryActionText = a.getString(1);
        a.getBoolean(7, false);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_price_indicator, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.tvPrice = findViewById(R.id.tv_price_physical);
        this.tvVisit = findViewById(R.id.tv_visit);
        this.tvReviews = findViewById(R.id.tv_reviews);
        this.btnAction = findViewById(R.id.btn_action);
        this.progressBar = findViewById(R.id.progressBar);

        setPrice(price);
        setReviews(numReviews);
        setActionText(actionText);
        // setActionText must run first because setPrimaryAction rereads the actionText field. The
        // secondary text is stored only afterwards, so it first appears on the next
        // setPrimaryAction(false).
        setPrimaryAction(isPrimaryAction);
        setColorMode(isDarkMode);
        setSecondaryActionText(secondaryActionText);
    }

    public PriceIndicatorView(Context context) {
        this(context, null);
    }

    public void setPrice(String price) {
        this.setPrice(price, null);
    }

    /**
     * A price containing the literal, case-sensitive "free" shows the free label; any other
     * non-null price fills the upwards format string, for example "1500" goes into its
     * placeholder; null clears both lines. A non-null visitText then replaces whichever visit line
     * was set.
     */
    public void setPrice(String price, String visitText){
        if (price != null && price.contains("free")) {
            tvPrice.setText(R.string.doctorProfile_free);
            tvVisit.setText(R.string.doctorProfile_visit);
        } else if (price != null) {
            tvPrice.setText(getResources().getString(R.string.doctorProfile_price_upwards, price));
            tvVisit.setText(getResources().getString(R.string.doctorProfile_perVisit));
        } else {
            tvPrice.setText(null);
            tvVisit.setText(null);
        }

        if (visitText != null) {
            tvVisit.setText(visitText);
        }
    }

    /**
     * Counts of 0 or less hide the label with INVISIBLE, which keeps its space in the layout.
     * Positive counts are formatted through MessageFormat, so the resource must use {0}-style
     * placeholders.
     */
    public void setReviews(int numReview){
        if(numReview > 0){
            tvReviews.setVisibility(VISIBLE);
            tvReviews.setText(MessageFormat.format(getResources().getString(R.string.doctorProfile_reviews), numReview));
        }else{
            tvReviews.setVisibility(INVISIBLE);
        }
    }

    public void setActionText(String actionText){
        btnAction.setText(actionText);
        // Kept so that setPrimaryAction and setProcessing can restore this text later.
        this.actionText = actionText;
    }

    public String getSecondaryActionText() {
        return this.secondaryActionText;
    }

    public void setSecondaryActionText(String actionText) {
        this.secondaryActionText = actionText;
    }

    public void setActionEnabled(boolean isActionEnabled){
        btnAction.setEnabled(isActionEnabled);
    }

    /**
     * Setting processing blanks the text, but the following setPrimaryAction(false) writes
     * secondaryActionText back, so that text is what the disabled button shows. Ending processing
     * always returns to the primary state with actionText, whatever the state was before.
     */
    public void setProcessing(boolean isProcessing){
        progressBar.setVisibility(isProcessing ? VISIBLE : GONE);
        btnAction.setText( isProcessing ? "" : actionText);
        setPrimaryAction(!isProcessing);
        this.btnAction.setEnabled(!isProcessing);
    }

    public boolean isPrimaryAction() {
        return btnAction.isPrimary();
    }

    /**
     * The text follows the flag: primary shows actionText, otherwise secondaryActionText.
     */
    public void setPrimaryAction(boolean isPrimaryAction) {
        btnAction.setPrimary(isPrimaryAction);
        btnAction.setText(isPrimaryAction ? actionText : secondaryActionText);
    }

    /**
     * Does nothing if the mode is unchanged. Moving to light mode runs both background transitions
     * forward, and moving to dark mode reverses them. The price, visit and review texts animate
     * between white and the bar text colour over 250 ms; for example, switching to light mode
     * takes the price from white to doctorProfileBottomBarText.
     */
    public void setColorMode(boolean isDarkMode) {
        if (this.isDarkMode != isDarkMode) {
            this.isDarkMode = isDarkMode;
            final int priceColorFrom = isDarkMode
                    ? R.color.doctorProfileBottomBarText
                    : android.R.color.white;
            final int priceColorTo = isDarkMode
                    ? android.R.color.white
                    : R.color.doctorProfileBottomBarText;

            // Button text colours come from two colour state lists, read for the button's current
            // primary state, so the animation starts and ends on the colour the button shows at
            // rest.
            final ColorStateList buttonColorResourceFrom;
            final ColorStateList buttonColorResourceTo;
            if (!isDarkMode) {
                buttonColorResourceFrom = getResources().getColorStateList(R.color.btn_bg_white_text);
                buttonColorResourceTo = getResources().getColorStateList(R.color.btn_bg_blue_text);
                ((TransitionDrawable) getBackground()).startTransition(ANIMATION_DURATION);
                ((TransitionDrawable) btnAction.getBackground()).startTransition(ANIMATION_DURATION);
            } else {
                buttonColorResourceFrom = getResources().getColorStateList(R.color.btn_bg_blue_text);
                buttonColorResourceTo = getResources().getColorStateList(R.color.btn_bg_white_text);
                ((TransitionDrawable) getBackground()).reverseTransition(ANIMATION_DURATION);
                ((TransitionDrawable) btnAction.getBackground()).reverseTransition(ANIMATION_DURATION);
            }

            // app state attribute, negated when the button is not primary
            final int buttonColorFrom = buttonColorResourceFrom.getColorForState(new int[] {2130970064 * (btnAction.isPrimary() ? 1 : -1)}, buttonColorResourceFrom.getDefaultColor());
            // Same state lookup against the target list; if the state is not matched, that list's
            // default colour is used.
            final int buttonColorTo = buttonColorResourceTo.getColorForState(new int[] {2130970064 * (btnAction.isPrimary() ? 1 : -1)}, buttonColorResourceTo.getDefaultColor());
            ObjectAnimator.ofObject(tvPrice, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(priceColorFrom), getResources().getColor(priceColorTo)).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator.ofObject(tvVisit, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(priceColorFrom), getResources().getColor(priceColorTo)).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator.ofObject(tvReviews, TEXT_COLOR, new ArgbEvaluator(), getResources().getColor(priceColorFrom), getResources().getColor(priceColorTo)).setDuration(ANIMATION_DURATION).start();
            // "textColor" makes ObjectAnimator call setTextColor(int) on the target by reflection,
            // with ArgbEvaluator blending the two colours on each frame.
            ObjectAnimator.ofObject(btnAction, TEXT_COLOR, new ArgbEvaluator(), buttonColorFrom, buttonColorTo).setDuration(ANIMATION_DURATION).start();

        }
    }

    /**
     * Listeners go only to the action button, so this view does not handle taps anywhere else.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.btnAction.setOnClickListener(onClickListener);
    }
}
