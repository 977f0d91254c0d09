/*
 * Shows a list of bookings as rows and narrows the shown rows by a search text. Each row holds the
 * booker's name, an ID line and, for booked visits, the consultation time. The adapter renders
 * bookingList, which is the same list object the caller passes in. filter empties that list,
 * refills it from a source list and redraws every row, so the caller's list changes along with it.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.booking.Booking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookingsAdaptor extends RecyclerView.Adapter<BookingsAdaptor.MyViewHolder>{

    private List<Booking> bookingList;
    private ArrayList<Booking> bookingsArrayList;
    private Context context;

    public BookingsAdaptor(Context context, List<Booking> bookingList){
        this.context = context;
        this.bookingList = bookingList;
        this.bookingsArrayList = new ArrayList<>();
        bookingsArrayList.addAll(bookingList);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_view, parent, false);
        return new MyViewHolder(linearLayout);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Booking booking = bookingList.get(position);

        // The patient is preferred only when it has an identity number. Otherwise a customer is
        // shown, and when there is neither, both lines get a placeholder naming the row position,
        // e.g. "Null found in 3".
        if(booking.getPatient()!=null && booking.getPatient().getIdentityNumber()!=null){
            holder.bookerName.setText(booking.getPatient().getName());
            holder.bookerEmployeeId.setText("Employee ID : " + booking.getPatient().getIdentityNumber().getNumber());
        }else if(booking.getCustomer()!=null){
            holder.bookerName.setText(booking.getCustomer().getFirstName() + " " + booking.getCustomer().getLastName());
            holder.bookerEmployeeId.setText("Customer ID : " + booking.getCustomer().getPatientId());
        }else{
            holder.bookerName.setText("Null found in " + position);
            holder.bookerEmployeeId.setText("Null found in " + position);
        }
        // With no status type, this bind leaves the consultation time view untouched.
        if(booking.getStatusType()!=null) {
            if (booking.getStatusType() == Booking.BookingStatusType.BOOKED) {
                holder.consultation_time.setVisibility(View.VISIBLE);
                // The pattern hh:mm a gives a 12-hour time with a day marker, e.g. 14:05 becomes
                // 02:05 PM in an English locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
                // A booked visit without a scheduler appointment still shows the time view, but
                // with empty text.
                if (booking.getAppointment() != null && booking.getAppointment().schedulerAppointment != null)
                    holder.consultation_time.setText("Consultation at: " + simpleDateFormat.format(booking.getAppointment().schedulerAppointment.getInitEstimate()));
                else
                    holder.consultation_time.setText("");
            }else{
                holder.consultation_time.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bookingList.size();
    }

    public void filter(String charText, ArrayList<Booking> list) {
        // Matching ignores case, because the query and each field are lowercased with the default
        // locale, so "ANN" matches a patient named "Joanne".
        charText = charText.toLowerCase(Locale.getDefault());
        bookingList.clear();
        // An empty query restores every booking from list, in the order it has there.
        if (charText.length() == 0) {
            bookingList.addAll(list);
        } else {
            for (Booking booking : list) {
                // A booking with a patient is tested only on the patient's name and then on the
                // identity number. The customer's full name is checked only when there is no
                // patient. The patient's name must be non-null here, since toLowerCase is called
                // on it.
                if (booking.getPatient() != null) {
                    if (booking.getPatient().getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        bookingList.add(booking);
                    } else if (booking.getPatient().getIdentityNumber() != null && booking.getPatient().getIdentityNumber()
                            .getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        bookingList.add(booking);
                    }
                } else if (booking.getCustomer() != null
                        && (booking.getCustomer().getFirstName() + " " + booking.getCustomer().getLastName())
                        .toLowerCase(Locale.getDefault()).contains(charText)) {
                    bookingList.add(booking);
                }
            }
        }
        // All rows are redrawn, because the list contents may have changed at any position.
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView bookerName;
        public TextView bookerEmployeeId;
        public TextView consultation_time;

        /**
         * The three text views are looked up once per holder, so binding does not search the
         * layout again.
         */
        public MyViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            bookerName = linearLayout.findViewById(R.id.booking_name);
            bookerEmployeeId = linearLayout.findViewById(R.id.employee_id);
            consultation_time = linearLayout.findViewById(R.id.consultation_time);
        }
    }
}
