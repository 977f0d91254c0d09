/*
 * Backs an autoimageslider slider, where each SliderData in the given list becomes one slide
 * showing its bitmap. The caller's list is kept as given, so getCount and binding read it as it is
 * at that moment.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.SliderData;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

/**
 * One slide per e-card image.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterViewHolder> {

    private final LayoutInflater layoutInflater;
    private final List<SliderData> sliderItems;

    public SliderAdapter(Context context, List<SliderData> sliderDataArrayList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sliderItems = sliderDataArrayList;
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the slider adds the view to the parent itself.
        return new SliderAdapterViewHolder(layoutInflater.inflate(R.layout.slider_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, int position) {
        // The bitmap is set as it is, with no loading or scaling here.
        viewHolder.imageView.setImageBitmap(sliderItems.get(position).getBitmap());
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;

        SliderAdapterViewHolder(View itemView) {
            super(itemView);
            // If slider_layout has no view with this id, imageView is null.
            imageView = itemView.findViewById(R.id.myimage);
        }
    }
}
