/*
 * Feeds Country items to a picker: the closed view shows only the flag image, and each drop-down
 * row shows image, name and dial code. The closed view looks up its image on every call. Drop-down
 * rows cache their three views in a holder stored in the row's tag.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.Country;
import com.developer.odoc.R;

public class CountryAdapter extends ArrayAdapter<Country> {
    private static class ViewHolder {
        public TextView mCodeView;
        public ImageView mImageView;
        public TextView mNameView;
    }

    private LayoutInflater mLayoutInflater;

    public CountryAdapter(Context context) {
        // Resource id 0 is passed because both view methods inflate their own layouts, so the
        // default layout inflation is never used.
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        Country country = getItem(position);
        View row        = convertView;

        if (null == row) {
            // Inflated with a null parent, so layout parameters declared on the item's root are
            // not applied.
            row = mLayoutInflater.inflate(R.layout.item_country, null);
        }

        // Set country image
        ImageView image = (ImageView) row.findViewById(R.id.image);

        image.setImageResource(country.getResId());

        return row;
    }

    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A holder is created only on fresh inflation; a recycled row is assumed to carry one in
        // its tag from this same method.
        if (null == row) {
            row = mLayoutInflater.inflate(R.layout.item_country_drop, parent, false);

            holder            = new ViewHolder();
            holder.mImageView = (ImageView) row.findViewById(R.id.image);
            holder.mNameView  = (TextView) row.findViewById(R.id.country_name);
            holder.mCodeView  = (TextView) row.findViewById(R.id.country_code);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Update views
        Country country = getItem(position);

        // When the item is null, a recycled row keeps whatever it showed before.
        if (null != country) {
            // Set country name
            holder.mNameView.setText(country.getName());

            // Set country dial code
            holder.mCodeView.setText(country.getCountryCodeStr());

            // Set country image
            holder.mImageView.setImageResource(country.getResId());
        }

        return row;
    }
}
