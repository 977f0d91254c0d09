/*
 * Shows a list of room consultations, each with the doctor's name and photo, speciality, a status
 * line with a date, and buttons for the prescription and the chat thread. Button taps are not
 * handled here but forwarded to an OnShareClickedListener that the caller registers.
 * onBindViewHolder parses the consultation's UTC timestamp once per bind, then formats it
 * differently for each status.
 */
package com.developer.odoc.newflow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.developer.odoc.R;
import com.developer.odoc.chatkit.models.MessageData;
import com.developer.odoc.chatkit.models.RoomConsultation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import life.odoc.logger.Log;

public class FactoryConsultationsAdaptor extends RecyclerView.Adapter<FactoryConsultationsAdaptor.MyViewHolder> {
    private static final String TAG = "FactoryConsultationsAdaptor";
    /**
     * The caller's list itself; it drives both binding and the item count.
     */
    private List<RoomConsultation> consultationList;
    /**
     * A separate copy of the list's elements taken in the constructor, so later changes to
     * consultationList don't reach it.
     */
    private ArrayList<RoomConsultation> consultationArrayList;
    private Context context;
    private OnShareClickedListener callback;

    /**
     * Implemented by the host to open a prescription URI and a consultation's chat thread.
     */
    public interface OnShareClickedListener {
        void openPrescription(Uri uri);

        void openChatThread(RoomConsultation roomConsultation);
    }

    /**
     * The click lambdas call callback directly, so it must be set before any row's button is
     * tapped.
     */
    public void setOnShareClickedListener(OnShareClickedListener callback) {
        this.callback = callback;
    }

    public FactoryConsultationsAdaptor(Context context, List<RoomConsultation> consultationList) {
        this.context = context;
        this.consultationList = consultationList;
        this.consultationArrayList = new ArrayList<>();
        this.consultationArrayList.addAll(this.consultationList);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.factory_consultation_view, parent, false);

        return new MyViewHolder(v);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        RoomConsultation roomConsultation = consultationList.get(position);

        holder.consultant_name.setText("Dr " + roomConsultation.getDoctor_name());
        holder.consultant_speciality.setText(roomConsultation.getSpeciality());

        Glide.with(context)
                .load(roomConsultation.getDoctor_profile_path())
                .placeholder(R.drawable.ic_default_profile)
                .error(R.drawable.ic_default_profile)
                .into(holder.consultant_image);

        // consult_at is parsed as UTC with a literal Z and a millisecond field, as in a value
        // ending "T14:05:00.000Z"; if parsing fails, the stack trace is printed and date stays
        // null, which blanks the time text below.
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            date = dateFormat.parse(roomConsultation.getConsult_at());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The output formatters set no time zone, so they use the device's default: 14:05 UTC
        // shows as "07.35 PM" on a device at UTC+5:30. Status 1 shows an "Est. at" time and a
        // short date, 2 and 3 show only a long date, and any other status clears both texts.
        switch (roomConsultation.getStatus()) {
            case 1:
                holder.consultant_status.setText("Ongoing");
                holder.consultant_status.setTextColor(Color.parseColor("#45CC48"));

                SimpleDateFormat dateFmt = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                String dtDate = date == null ? "" : dateFmt.format(date);

                SimpleDateFormat timeFmt = new SimpleDateFormat("hh.mm aa", Locale.ENGLISH);
                String dtTime = date == null ? "" : timeFmt.format(date);

                holder.consultation_time.setText(date == null ? "" : "Est. at " + dtTime + " | " + dtDate);
                break;
            case 2:
                holder.consultant_status.setText("Cancelled");
                holder.consultant_status.setTextColor(Color.parseColor("#ED952E"));

                SimpleDateFormat cancelledDateFmt = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String cancelDtDate = date == null ? "" : cancelledDateFmt.format(date);
                holder.consultation_time.setText(cancelDtDate);
                break;

            case 3:
                holder.consultant_status.setText("Consultation Completed");
                holder.consultant_status.setTextColor(Color.parseColor("#ED952E"));
                SimpleDateFormat completeDateFmt = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
                String completeDtDate = date == null ? "" : completeDateFmt.format(date);
                holder.consultation_time.setText(completeDtDate);
                break;

            default: {
                holder.consultant_status.setText("");
                holder.consultation_time.setText("");
                Log.debug(TAG, "unknown status");
            }
        }

        // The prescription button appears only when the consultation has chats; tapping it casts
        // the first chat to MessageData and parses its message text as the URI to open.
        if (roomConsultation.getChats() != null && roomConsultation.getChats().size() > 0) {
            holder.download_prescription_btn.setVisibility(View.VISIBLE);
            holder.download_prescription_btn.setOnClickListener(v -> callback.openPrescription(Uri.parse(((MessageData) roomConsultation.getChats().get(0)).getMessage())));
        } else {
            holder.download_prescription_btn.setVisibility(View.GONE);
        }

        // Rewired on every bind, so a recycled row opens the consultation it currently shows.
        holder.open_chat_btn.setOnClickListener(v -> callback.openChatThread(roomConsultation));
    }


    @Override
    public int getItemCount() {
        return consultationList.size();
    }

    /**
     * Public fields hold the row's child views, found once by id when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView consultant_image;
        public TextView consultant_name;
        public TextView consultant_speciality;
        public TextView consultant_status;
        public TextView consultation_time;
        public Button download_prescription_btn;
        public Button open_chat_btn;

        public MyViewHolder(LinearLayout itemView) {
            super(itemView);
            consultant_image = itemView.findViewById(R.id.consultant_image);
            consultant_name = itemView.findViewById(R.id.consultant_name);
            consultant_speciality = itemView.findViewById(R.id.consultant_speciality);
            consultant_status = itemView.findViewById(R.id.consultant_status);
            consultation_time = itemView.findViewById(R.id.consultation_time);
            download_prescription_btn = itemView.findViewById(R.id.download_prescription_btn);
            open_chat_btn = itemView.findViewById(R.id.open_chat_btn);

        }
    }

}
