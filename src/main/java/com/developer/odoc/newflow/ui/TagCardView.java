/*
 * Card view for a tag. It inflates its layout, fixes the card size and shows a tag name, an image
 * and an overlay background taken from a TagCard. The constructor fills the inherited mImage field
 * from the img_tag view.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TagCard;

public class TagCardView extends CardView<TagCard> {

    private AppCompatTextView tv_tagName;
    private View vw_overlay;

    public TagCardView(Context context) {
        this(context, null);
    }

    public TagCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagCardView, 0, 0);
        // styled attribute values are read but not used
        typedArray.getString(1);
        typedArray.getString(0);
        // The TypedArray must be recycled once read so the system can reuse it.
        typedArray.recycle();


        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tag_card, this, true);
        // Passes the fixed width and height to the base CardView before the child views are looked
        // up.
        super.setSize(120, 118);
        mImage = findViewById(R.id.img_tag);
        tv_tagName = findViewById(R.id.tv_tagName);
        vw_overlay = findViewById(R.id.vw_overlay);

        // Text shrinks from 14 sp down to 11 sp in steps of 1 sp so long tag names fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_tagName, 11, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }


    @Override
    public void setData(TagCard tagCard) {
        // Copies the name, image and overlay from the TagCard into the card.
        setTagName(tagCard.getName());
        setImage(tagCard.getImage());
        setImage(tagCard.getImage());
        setOverlay(tagCard.getOverlay());
    }

    public void setTagName(String name) {
        tv_tagName.setText(name);
    }

    /**
     * overlay is a drawable resource id. Any failure to load or set it, such as an id of 0, is
     * ignored and the previous background stays.
     */
    public void setOverlay(int overlay) {
        try {
            vw_overlay.setBackground(getResources().getDrawable(overlay));
        } catch (Exception ignored) {
        }
    }
}
