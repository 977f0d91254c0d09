/*
 * RecyclerView adapter that shows one testimonial per row from testimonials_item. Each bind loads
 * the author's picture through Glide and sets the author's name and review text. Views reach the
 * holder through ButterKnife in its constructor.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.developer.odoc.Model.DoctorDetailResponse;
import com.developer.odoc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DoctorTestimonialsAdapter extends RecyclerView.Adapter<DoctorTestimonialsAdapter.MyViewHolder> {
    /**
     * Supplies the Glide request scope for profile pictures.
     */
    private Context context;
    private List<DoctorDetailResponse.TestimonialList> testimonialList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_profile)
        CircleImageView img_profile;
        @BindView(R.id.tv_testimonials)
        TextView tv_testimonials;
        @BindView(R.id.tv_doctor_name)
        TextView tv_doctor_name;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public DoctorTestimonialsAdapter(Context context, List<DoctorDetailResponse.TestimonialList> testimonialList) {
        this.testimonialList = testimonialList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.testimonials_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The picture is center-cropped to fill the round view, and the default user icon shows
        // while PRO_PIC loads or if nothing loads.
        Glide.with(context).asBitmap()
                .load(testimonialList.get(position).PRO_PIC)
                .centerCrop()
                .placeholder(R.drawable.ic_default_user)
                .into(holder.img_profile);

        // Both texts are set on every bind, so a recycled holder never keeps another review.
        holder.tv_doctor_name.setText(testimonialList.get(position).Name);
        holder.tv_testimonials.setText(testimonialList.get(position).Review);
    }

    @Override
    public int getItemCount() {
        return testimonialList.size();
    }
}
