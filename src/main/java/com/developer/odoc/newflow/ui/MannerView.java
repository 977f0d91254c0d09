/*
 * Shows one entry made of a name, a date, free text and a round avatar, built from a layout
 * inflated into this ConstraintLayout. Values come either from XML attributes read once in the
 * constructor or from a DoctorProfile.MannerItem through setData. Both paths end in the same four
 * setters, which write straight to the child views.
 */
package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.DoctorProfile;
import com.developer.odoc.newflow.utility.glide.CropCircleTransformation;

import java.util.Date;

public class MannerView extends ConstraintLayout {

    private TextView tvName;
    private TextView tvDate;
    private TextView tvText;
    private ImageView ivImage;

    public MannerView(Context context) {
        this(context, null);
    }

    public MannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The numeric indices are positions in the MannerView styleable array, so they must follow
        // that array's order; an absent attribute yields null, which is passed unchanged to the
        // setters.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MannerView, 0, 0);
        String name = a.getString(3);
        String date = a.getString(0);
        String image = a.getString(2);
        String text = a.getString(1);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is why the findViewById calls below must come after it.
        inflater.inflate(R.layout.view_manner_item, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.tvName = findViewById(R.id.tv_name);
        this.tvDate = findViewById(R.id.tv_date);
        this.tvText = findViewById(R.id.tv_text);
        this.ivImage = findViewById(R.id.iv_image);

        setName(name);
        setDate(date);
        setImage(image);
        setText(text);
    }

    public void setData(DoctorProfile.MannerItem mannerItem) {
        setName(mannerItem.getName());
        // getDate() must be non-null here. A time of 0 ms, the epoch, is treated as no date and
        // shown empty; any other value is shown with Date.toString().
        setDate(mannerItem.getDate().getTime() == 0L ? "" : mannerItem.getDate().toString());
        setImage(mannerItem.getImage());
        setText(mannerItem.getText());
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    /**
     * Null clears the date text to an empty string; otherwise Date.toString() is shown, in the
     * default time zone.
     */
    public void setDate(Date dateTime) {
        setDate(dateTime != null ? dateTime.toString() : "");
    }

    public void setDate(String dateTime) {
        tvDate.setText(dateTime);
    }

    /**
     * Glide loads the image asynchronously, center-crops it and then applies
     * CropCircleTransformation, showing the round user placeholder until the load finishes; the
     * casts only restore the RequestBuilder type after each chained option.
     */
    public void setImage(String url) {
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(getContext())
                .load(url)
                .centerCrop())
                .transform(new CropCircleTransformation(getContext())))
                .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_placeholder_round)))
                .into(ivImage);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

}
