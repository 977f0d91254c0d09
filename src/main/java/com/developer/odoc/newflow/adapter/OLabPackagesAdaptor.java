/*
 * Shows a list of PartnerPackage rows, each with title, subtitle, price, disclaimer and HTML
 * package content that starts collapsed. One row at a time can be expanded, tracked by
 * clickedPosition. Tapping a row's "view more details" button records that row and rebinds every
 * row, which collapses the old one and expands the new one. In the expanded row, the select button
 * passes that row's package to the registered ItemClickListener.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.PartnerPackage;

import java.util.List;

public class OLabPackagesAdaptor extends RecyclerView.Adapter<OLabPackagesAdaptor.MyViewHolder> {
    private Context context;
    private List<PartnerPackage> partnerPackageList;
    private ItemClickListener itemClickListener;
    /**
     * Index of the expanded row, where -1 means none because adapter positions start at 0. Since
     * it is a single int, at most one row is expanded at any time.
     */
    private int clickedPosition = -1;


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView package_title;
        private final TextView package_subtitle;
        private final TextView package_price;
        private final TextView package_content;
        private final TextView package_disclaimer;
        private final LinearLayout layout_package_content;
        private final Button btn_view_more_details;
        private final Button btn_select_package;

        /**
         * The constructor takes a LinearLayout, so onCreateViewHolder casts the inflated root to
         * one and throws ClassCastException if olab_package_view's root is another view type.
         */
        public MyViewHolder(LinearLayout v1) {
            super(v1);
            package_title = v1.findViewById(R.id.package_title);
            package_subtitle = v1.findViewById(R.id.package_subtitle);
            package_price = v1.findViewById(R.id.package_price);
            package_content = v1.findViewById(R.id.package_content);
            package_disclaimer = v1.findViewById(R.id.package_disclaimer);
            layout_package_content = v1.findViewById(R.id.layout_package_content);
            btn_view_more_details = v1.findViewById(R.id.btn_view_more_details);
            btn_select_package = v1.findViewById(R.id.btn_select_package);
        }
    }

    public OLabPackagesAdaptor(Context context, List<PartnerPackage> partnerPackageList) {
        this.context = context;
        this.partnerPackageList = partnerPackageList;
    }

    /**
     * clickedPosition is not reset here, so if the new list has a row at the old expanded index,
     * that row comes up expanded.
     */
    public void setDataset(List<PartnerPackage> partnerPackages) {
        this.partnerPackageList = partnerPackages;
        notifyDataSetChanged();

    }

    @Override
    public OLabPackagesAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v1 = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.olab_package_view, parent, false);
        OLabPackagesAdaptor.MyViewHolder vh = new OLabPackagesAdaptor.MyViewHolder(v1);
        return vh;
    }

    /**
     * Only one listener is kept, and a second call replaces the first.
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PartnerPackage pp = partnerPackageList.get(position);
        holder.package_title.setText(pp.getTitle());
        holder.package_subtitle.setText(pp.getSubTitle());
        holder.package_price.setText(pp.getPrice());
        holder.package_disclaimer.setText(pp.getDisclaimer());
        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N),
        // so older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.package_content.setText(Html.fromHtml(pp.getPackageContent(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.package_content.setText(Html.fromHtml(pp.getPackageContent()));
        }

        // Every bind first resets the row to collapsed, because recycled holders keep the
        // visibility left by their previous position.
        holder.btn_view_more_details.setVisibility(View.VISIBLE);
        holder.layout_package_content.setVisibility(View.GONE);
        // The lambda captures the position bound here. notifyDataSetChanged rebinds all rows, so
        // the newly recorded row expands through the check below while the others collapse through
        // the reset above.
        holder.btn_view_more_details.setOnClickListener(c -> {
            clickedPosition = position;
            notifyDataSetChanged();
        });

        // The select button listener is attached only to the expanded row and captures that row's
        // package pp.
        if (clickedPosition == position) {
            holder.btn_view_more_details.setVisibility(View.GONE);
            holder.layout_package_content.setVisibility(View.VISIBLE);
            holder.btn_select_package.setTag(position);
            holder.btn_select_package.setOnClickListener(c -> {
                // Clicks made before addItemClickListener is called do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(pp);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return partnerPackageList.size();
    }

    public interface ItemClickListener {
        void onItemClick(PartnerPackage partnerPackage);
    }
}
