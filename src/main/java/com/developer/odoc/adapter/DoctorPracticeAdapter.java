/*
 * RecyclerView adapter that shows a doctor's practices as rows, each either an icon image or a
 * titled two-line address. It chooses the layout from each item's DisplayType. The left margin of
 * the text views depends on whether the row is first, last or in between. Holders come from
 * practice_item and bind through ButterKnife.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.developer.odoc.Model.DoctorDetailResponse;
import com.developer.odoc.R;

import java.util.List;

public class DoctorPracticeAdapter extends RecyclerView.Adapter<DoctorPracticeAdapter.MyViewHolder> {
    /**
     * Used both for Glide loads and for reading the margin dimension.
     */
    private Context context;
    private List<DoctorDetailResponse.PracticeList> practiceList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_practice)
        ImageView img_practice;
        @BindView(R.id.txt_img_title)
        TextView txt_img_title;
        @BindView(R.id.txt_title)
        TextView txt_title;
        @BindView(R.id.txt_line1)
        TextView txt_line1;
        @BindView(R.id.txt_line2)
        TextView txt_line2;
        @BindView(R.id.ll_roorview)
        LinearLayout ll_roorview;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public DoctorPracticeAdapter(Context context, List<DoctorDetailResponse.PracticeList> practiceList) {
        this.practiceList = practiceList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.practice_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setDataRow(holder, position);
    }

    private void setDataRow(MyViewHolder holder, int position) {

        // The match ignores case, so "icon" and "ICON" also pick the image layout; a null
        // DisplayType throws here.
        if (practiceList.get(position).DisplayType.equalsIgnoreCase("Icon")) {

            // Every view's visibility is set in both branches because a recycled holder may still
            // show the other layout.
            holder.img_practice.setVisibility(View.VISIBLE);
            holder.txt_line1.setVisibility(View.GONE);
            holder.txt_line2.setVisibility(View.GONE);
            holder.txt_title.setVisibility(View.GONE);
            holder.txt_img_title.setVisibility(View.GONE);
            // Clearing the text leaves no stale title in a holder that switches to the icon
            // layout.
            holder.txt_img_title.setText("");

            // The placeholder drawable shows until the bitmap from IconURL arrives.
            Glide.with(context).asBitmap()
                    .load(practiceList.get(position).IconURL)
                    .placeholder(R.drawable.tag)
                    .into(holder.img_practice);

        } else {

            holder.img_practice.setVisibility(View.GONE);
            holder.txt_line1.setVisibility(View.VISIBLE);
            holder.txt_line2.setVisibility(View.VISIBLE);

            holder.txt_line1.setText(practiceList.get(position).LocationLine1);
            holder.txt_line2.setText(practiceList.get(position).LocationLine2);
            holder.txt_title.setVisibility(View.VISIBLE);
            holder.txt_img_title.setVisibility(View.GONE);
            holder.txt_title.setText(practiceList.get(position).Title);
            holder.txt_title.setGravity(Gravity.LEFT);
        }

        // Only rows strictly between the first and the last get the indent; for 4 items, positions
        // 1 and 2 do, while 0 and 3 keep their XML parameters, and a list of 1 or 2 indents
        // nothing.
        if (position != 0 && position != practiceList.size() - 1) {
            float d = context.getResources().getDimension(R.dimen.margin_left_50);
            // getDimension returns pixels as a float, and the cast truncates, so 52.5 becomes 52.
            int height = (int) d;

            // One parameter object is shared by all three text views, so each gets the same
            // wrap-content size and left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(height, 0, 0, 0);
            holder.txt_title.setLayoutParams(layoutParams);
            holder.txt_line1.setLayoutParams(layoutParams);
            holder.txt_line2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return practiceList.size();
    }
}
