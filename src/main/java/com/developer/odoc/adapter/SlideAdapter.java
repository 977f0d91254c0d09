/*
 * Supplies ViewPager pages from a list of SlideM items, each page showing a background image, a
 * title and a description. instantiateItem inflates a page, adds it to the container and returns
 * the view itself as the page key. destroyItem removes that view, and isViewFromObject matches
 * pages by identity.
 */
package com.developer.odoc.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.developer.odoc.Model.SlideM;
import com.developer.odoc.R;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter {
    Activity context;
    ArrayList<SlideM> homeBannerModels;

    public SlideAdapter(Activity context, ArrayList<SlideM> homeBannerModels) {
        this.context = context;
        this.homeBannerModels = homeBannerModels;
    }

    @Override
    public int getCount() {
        return homeBannerModels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = context.getLayoutInflater().inflate(R.layout.list_item_slider, container, false);
        ImageView iv_bg = view.findViewById(R.id.iv_bg);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDescription = view.findViewById(R.id.tvDescription);

        // Both typefaces are loaded from assets each time a page is created. createFromAsset
        // throws if an asset file is missing.
        Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "SFUIText-Bold.otf");
        Typeface color_semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "SFUIText-Semibold.ttf");

        tvTitle.setText(homeBannerModels.get(position).getTitle());
        tvTitle.setTypeface(semiboldTypeface);

        tvDescription.setText(homeBannerModels.get(position).getDescription());
        tvDescription.setTypeface(color_semiboldTypeface);

        // Only the item whose id is "7", ignoring case, gets grey title and description colors;
        // other pages keep the layout's colors. getId must not return null.
        if (homeBannerModels.get(position).getId().equalsIgnoreCase("7")) {
            tvTitle.setTextColor(Color.parseColor("#808080"));
            tvDescription.setTextColor(Color.parseColor("#696969"));
        }

        view.setTag(position);
        // PagerAdapter expects the page to be in the container before instantiateItem returns.
        container.addView(view);
        iv_bg.setBackgroundResource(homeBannerModels.get(position).getBannerImage());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
