package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.Card;
import com.developer.odoc.newflow.utility.LayoutUtilities;

/**
 {@link androidx.cardview.widget.CardView} class which holds a specific item type card.
 To add a new card to your display widget, subclass the {@link CardView}
 and implement {@link CardView#setData(Card)} method to bind its data.
 */
public abstract class CardView<T extends Card> extends androidx.cardview.widget.CardView {
    /**
     * Subclasses must assign this from their own layout before setImage is called.
     */
    ImageView mImage;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(LayoutUtilities.getLength(getContext(), 2, 12));
        setPadding(0,0, 0, 0);
        setCardElevation(LayoutUtilities.getLength(getContext(), 2, 13));
    }

    /**
     * Sets the specified {@link Card} data to the {@link CardView}.
     * @param cardData The {@link Card} data to be displayed.
     */
    public abstract void setData(T cardData);

    /**
     * Sets the card's image URL fetched from the API.
     * @param image A string URL, which points to the image resource.
     */
    public void setImage(String image) {
        // The request follows the lifecycle of this view's context.
        RequestManager glide = Glide.with(getContext());
        // The placeholder shows while loading and for a null URL. dontAnimate swaps in the result
        // without a transition.
        glide.load(image)
                .centerCrop()
                .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_placeholder))
                .dontAnimate()
                .into(mImage);
    }

    /**
     * A utility function meant to set the sizes of subclasses of {@link CardView}.
     * @param width The card's width.
     * @param height The card's height.
     */
    protected void setSize(int width, int height) {
        // Replaces any layout params from the parent. Margins are 8, 10, 8 and 20 (left, top,
        // right, bottom) before conversion by LayoutUtilities.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutUtilities.getLength(getContext(), 1, width),
                LayoutUtilities.getLength(getContext(), 1, height)
        );
        params.setMargins(
                LayoutUtilities.getLength(getContext(), 2, 8),
                LayoutUtilities.getLength(getContext(), 2, 10),
                LayoutUtilities.getLength(getContext(), 2, 8),
                LayoutUtilities.getLength(getContext(), 2,20)
        );
        setLayoutParams(params);
    }
}
