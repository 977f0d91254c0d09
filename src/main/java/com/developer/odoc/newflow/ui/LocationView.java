/*
 * Location option tile showing an icon, title and subtitle. When active, the icon is full color
 * with no padding; when inactive, it is grayscale and padded by 5 dp. processAttributes copies the
 * XML attributes into fields, and initialize then inflates the layout and applies those fields, so
 * the attribute step must come first. setIsActive animates the padding change through
 * ResizeAnimation and swaps the saturation filter at once.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.developer.odoc.R;

public class LocationView extends ConstraintLayout {
    protected ImageView ivIcon;
    protected TextView tvTitle;
    private TextView tvSubTitle;

    protected CharSequence title;
    protected CharSequence subTitle;
    protected boolean isActive;
    protected int iconRes;
    private static final int INACTIVE_PADDING_DP = 5;
    private static final int ACTIVE_PADDING_DP = 0;

    /**
     * This constructor skips attributes, so the tile starts inactive with no title, subtitle or
     * icon resource.
     */
    public LocationView(Context context) {
        super(context);
        initialize(context);
    }

    public LocationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        processAttributes(attributeSet);
        initialize(context);
    }

    public LocationView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        processAttributes(attributeSet);
        initialize(context);
    }

    /**
     * Scales by densityDpi / 160 and truncates, for example 5 dp gives 15 px at 480 dpi and 7 px
     * at 240 dpi.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    protected void processAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.LocationView,
                0, 0);

        // Indices into R.styleable.LocationView; they must follow that styleable's attribute
        // order.
        title = typedArray.getString(3);
        subTitle = typedArray.getString(2);
        isActive = typedArray.getBoolean(1, false);
        // Returns 0 when no icon is set, and setImageResource(0) then shows no image.
        iconRes = typedArray.getResourceId(0, 0);

        typedArray.recycle();
    }

    protected void initialize(Context context) {
        inflate(context, R.layout.view_location, this);

        // Resolve views
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_type_title);
        tvSubTitle = findViewById(R.id.tv_subtitle);

        // Set the fields
        ivIcon.setImageResource(iconRes);
        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        int padding = convertDpToPixel(isActive ? ACTIVE_PADDING_DP : INACTIVE_PADDING_DP, context);
        ivIcon.setPadding(padding, padding, padding, padding);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 1 keeps the icon's colors and 0 turns it grayscale.
        matrix.setSaturation(isActive ? 1 : 0);
        ivIcon.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Sets the subtitle from the given price.
     * @param price The price text.
     */
    public void setPrice(String price) {
        // The match is case-sensitive, so "free" shows the free label but "Free" is formatted as a
        // price.
        if (price != null && price.contains("free")) {
            tvSubTitle.setText(R.string.doctorProfile_free);
        }
        else {
            // A non-null price is inserted into the upwards string; null clears the subtitle.
            if (price != null) {
                tvSubTitle.setText(getResources().getString(R.string.doctorProfile_price_upwards, price));
            }
            else {
                tvSubTitle.setText(null);
            }
        }
    }

    /**
     * Sets the icon.
     * @param icon The {@link Drawable} to be used as the icon.
     */
    public void setIcon(Drawable icon) {
        ivIcon.setImageDrawable(icon);
    }

    public void setIsActive(boolean isActive) {
        // Skipping an unchanged state avoids replaying the padding animation.
        if (this.isActive == isActive) {
            return;
        }
        setIsActiveForce(isActive);
    }

    public void setIsActiveForce(boolean isActive) {
        int startPadding, endPadding;
        // Start and end padding are taken from the current state before it is overwritten. For
        // example, at 480 dpi going from inactive to active animates from 15 px to 0 px, a diff of
        // -15.
        if (this.isActive) {
            startPadding = convertDpToPixel(ACTIVE_PADDING_DP, getContext());
            endPadding = convertDpToPixel(INACTIVE_PADDING_DP, getContext());
        }
        else {
            startPadding = convertDpToPixel(INACTIVE_PADDING_DP, getContext());
            endPadding = convertDpToPixel(ACTIVE_PADDING_DP, getContext());
        }
        this.isActive = isActive;
        // The saturation filter below switches at once, while only the padding is animated.
        ResizeAnimation resizeAnimation = new ResizeAnimation(ivIcon, endPadding - startPadding, startPadding);
        ivIcon.startAnimation(resizeAnimation);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(this.isActive ? 1 : 0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
        ivIcon.setColorFilter(colorMatrixColorFilter);
    }

    /**
     * Set the title of the {@link LocationView}.
     * @param title The {@link CharSequence} containing the title of location.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        tvTitle.setText(title);
    }

    /**
     * Moves all four paddings of one view linearly from startSize by diffSize, requesting layout
     * every frame so the new padding is measured.
     */
    protected static class ResizeAnimation extends Animation {
        View view;
        final int diffSize;
        int startSize;

        public ResizeAnimation(View view, int diffSize, int startSize) {
            this.view = view;
            this.diffSize = diffSize;
            this.startSize = startSize;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // At interpolatedTime 0.5, with startSize 15 and diffSize -15, this gives 7, because
            // the cast truncates 7.5.
            int newPadding = (int)(startSize + (diffSize * interpolatedTime));
            view.setPadding(newPadding, newPadding, newPadding, newPadding);
            view.requestLayout();
        }

        /**
         * Reports that the animation changes the view's bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
