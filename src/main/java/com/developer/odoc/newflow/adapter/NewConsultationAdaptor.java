package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.RoomConsultation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import life.odoc.logger.Log;

import util.FileManager;

/**
 * Binds each RoomConsultation to a consultation_view row: doctor name and photo, patient name, a
 * status label and an unread-count badge.
 */
public class NewConsultationAdaptor extends RecyclerView.Adapter<NewConsultationAdaptor.MyViewHolder> {
    private static String TAG = "NewConsultationAdaptor";
    private static final String CLOUD_FRONT_URL = "https://static.cdn.example/";
    private static final String GEN3_STATIC_BUCKET = "odoc-static-live";
    private List<RoomConsultation> consultationList;
    private Context context;
    /**
     * Copy of the list taken at construction. Later changes to consultationList do not reach it,
     * and it does not reach them.
     */
    private ArrayList<RoomConsultation> consultationArrayList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView consultant_name,customer_name,consultant_status,tv_unread;
        public CircleImageView consultant_image;
        public MyViewHolder(LinearLayout v) {
            super(v);
            consultant_image =  v.findViewById(R.id.consultant_image);
            consultant_name =  v.findViewById(R.id.consultant_name);
            customer_name =  v.findViewById(R.id.consultation_subheading);
            consultant_status =  v.findViewById(R.id.consultant_status);
            tv_unread = v.findViewById(R.id.tv_unread);
        }
    }

    public NewConsultationAdaptor(Context context, List<RoomConsultation> consultationList) {
        this.context = context;
        this.consultationList = consultationList;
        consultationArrayList = new ArrayList<>();
        consultationArrayList.addAll(consultationList);
    }

    @Override
    public NewConsultationAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.consultation_view, parent, false);
        NewConsultationAdaptor.MyViewHolder vh = new NewConsultationAdaptor.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NewConsultationAdaptor.MyViewHolder holder, int position) {
        RoomConsultation consultation = consultationList.get(position);
        holder.consultant_name.setText(consultation.getDoctor_name());
        if (consultation.getDoctor_profile_path() != null) {
            String doctorProfileImageUrl = "";
            // A path that already matches a web URL is loaded as it is. Any other path goes to
            // FileManager.decodeImageUrl with the static bucket and the CDN base.
            if (Patterns.WEB_URL.matcher(consultation.getDoctor_profile_path()).matches()) {
                doctorProfileImageUrl = consultation.getDoctor_profile_path();
            } else {
                doctorProfileImageUrl = FileManager.decodeImageUrl(GEN3_STATIC_BUCKET, CLOUD_FRONT_URL, consultation.getDoctor_profile_path());
            }

            // Glide shows the default profile drawable while loading and keeps it if the load
            // fails.
            Glide.with(context)
                    .load(doctorProfileImageUrl)
                    .placeholder(R.drawable.ic_default_profile)
                    .error(R.drawable.ic_default_profile)
                    .into(holder.consultant_image);
        }
        holder.customer_name.setText(consultation.getPatient_name());

        // Status codes: 1 shows "Ongoing" in light blue, 2 shows "Cancelled" and 3 shows "Ended".
        // Both 2 and 3 set the label's current default text colour. Any other code blanks the
        // label and is only logged.
        switch (consultation.getStatus()) {
            case 1:
                holder.consultant_status.setText("Ongoing");
                holder.consultant_status.setTextColor(context.getResources().getColor(R.color.lightBlueColor));
                break;
            case 2:
                holder.consultant_status.setText("Cancelled");
                holder.consultant_status.setTextColor(holder.consultant_status.getTextColors().getDefaultColor());
                break;
            case 3:
                holder.consultant_status.setText("Ended");
                holder.consultant_status.setTextColor(holder.consultant_status.getTextColors().getDefaultColor());
                break;
            default:
                holder.consultant_status.setText("");
                Log.debug(TAG, "unknown status");
                break;
        }

        // The badge shows only for a count above zero. Zero or below uses GONE, so the hidden
        // badge takes no space in the row.
        if (consultation.getUnread() > 0) {
            holder.tv_unread.setVisibility(View.VISIBLE);
            holder.tv_unread.setText(String.valueOf(consultation.getUnread()));
        } else {
            holder.tv_unread.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from consultationList, not from the copy.
        return consultationList.size();
    }
}
