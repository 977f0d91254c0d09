/*
 * Renders one card per MedicineDeliveryRequest in a RecyclerView: partner logo and name,
 * confirmation time, order id, optional address, notes, method, price, contact and schedule lines,
 * a colored status badge, and buttons that open the invoice or attachment URL in another app.
 * onBindViewHolder does all the work on each bind, reading the held list by position. Because
 * holders are reused, every optional line is explicitly shown or hidden each time. The badge is
 * chosen in two steps: the partner status string is mapped to a small code, then the code picks an
 * icon, label and color. There is one pair of tables for partners whose integration type is "oLab"
 * and another for all others.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.MedicineDeliveryRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds the caller's list itself rather than a copy, so changes to it appear only after setDataset
 * or a notify call.
 */
public class DeliveryStatusAdaptor extends RecyclerView.Adapter<DeliveryStatusAdaptor.MyViewHolder> {
    /**
     * Used for Glide loads, string, color and drawable lookups, and for startActivity when a
     * button is tapped.
     */
    private Context context;
    private List<MedicineDeliveryRequest> medicineDeliveryPartnerList;

    private static String TAG = "DeliveryPartnerAdaptor";

    // Provide a suitable constructor (depends on the kind of dataset)
    public DeliveryStatusAdaptor(Context context, List<MedicineDeliveryRequest> medicineDeliveryPartnerList) {
        this.context = context;
        this.medicineDeliveryPartnerList = medicineDeliveryPartnerList;
    }

    /**
     * Swaps in a new list and redraws every row; notifyDataSetChanged gives no item animations,
     * since RecyclerView can't tell which rows changed.
     */
    public void setDataset(List<MedicineDeliveryRequest> medicineDeliveryPartnerList) {
        this.medicineDeliveryPartnerList = medicineDeliveryPartnerList;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delivery_status_view, parent, false);
        // The inflate above passes attachToRoot false so RecyclerView attaches the row itself, and
        // its cast requires the layout's root to be a LinearLayout.
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // request is final so the click lambdas below capture this row's request; rebinding a
        // recycled holder replaces the prescription listener, and the receipt listener when that
        // button is shown.
        final MedicineDeliveryRequest request = medicineDeliveryPartnerList.get(position);

        // Glide loads the partner icon asynchronously, scaled with fitCenter; a new load into the
        // same ImageView replaces the one a recycled holder started earlier.
        Glide.with(context)
                .load(request.getPartner().getIconUrl())
                .fitCenter()
                .into(holder.partner_icon);

        holder.partner_name.setText(request.getPartner().getName());

        // A new formatter is made on each bind, using the device's default locale and time zone;
        // Date reads getConfirmedOn as epoch milliseconds, and the pattern gives a 12-hour clock
        // with an AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
        holder.created_date.setText(formatter.format(new Date(request.getConfirmedOn())));

        holder.order_id.setText(request.getOrderId());

        // Each optional line is made VISIBLE or GONE on every bind, because a recycled holder may
        // still show the previous row's state; oLab partners get the collection-address wording,
        // all others the delivery-address wording.
        if (request.getAddress() != null && !request.getAddress().isEmpty()) {
            holder.delivery_address.setVisibility(View.VISIBLE);
            if (request.getPartner().getIntegrationType().equals("oLab"))
                holder.delivery_address.setText(context.getString(R.string.collection_address, request.getAddress()));
            else
                holder.delivery_address.setText(context.getString(R.string.delivery_address, request.getAddress()));
        } else
            holder.delivery_address.setVisibility(View.GONE);

        if (request.getNotes() != null && !request.getNotes().isEmpty()) {
            holder.delivery_notes.setVisibility(View.VISIBLE);
            holder.delivery_notes.setText(context.getString(R.string.delivery_notes, request.getNotes()));
        } else
            holder.delivery_notes.setVisibility(View.GONE);

        if (request.getDeliveryMethod() != null && !request.getDeliveryMethod().isEmpty()) {
            holder.delivery_method.setVisibility(View.VISIBLE);

            // Only the first character is upper-cased and the rest is kept as is, so "express"
            // becomes "Express"; the non-empty check above keeps substring(0, 1) in range.
            holder.delivery_method.setText(context.getString(R.string.delivery_method, request.getDeliveryMethod().substring(0, 1).toUpperCase() + request.getDeliveryMethod().substring(1)));
        } else
            holder.delivery_method.setVisibility(View.GONE);

        // The payment line always shows the fixed text "Cash on delivery", whatever the request
        // holds.
        holder.payment_method.setText(context.getString(R.string.payment_method, "Cash on delivery"));

        // Price is hidden when zero or negative; otherwise it is divided by 100 before formatting,
        // so a stored 250000 is passed to total_lkr as 2500.
        if (request.getPrice() > 0) {
            holder.total_price.setVisibility(View.VISIBLE);
            holder.total_price.setText(context.getString(R.string.total_lkr, request.getPrice() / 100));
        } else
            holder.total_price.setVisibility(View.GONE);

        // Hidden first, then shown only when the partner has a non-empty contact number, which
        // gives the same per-bind reset as the if/else pairs elsewhere.
        holder.contact_details.setVisibility(View.GONE);
        if (request.getPartner().getContactNumber() != null && !request.getPartner().getContactNumber().isEmpty()) {
            holder.contact_details.setVisibility(View.VISIBLE);
            holder.contact_details.setText(context.getResources().getString(R.string.contact_medicine_delivery_partner, request.getPartner().getName(), request.getPartner().getContactNumber()));
        }

        // The schedule line appears only for oLab partners whose status is exactly "schedule" and
        // whose date and time are both non-blank after trimming, so a value of only spaces counts
        // as missing.
        if (request.getScheduledDate() != null && request.getScheduledDate().trim().length() > 0 &&
                request.getScheduledTime() != null && request.getScheduledTime().trim().length() > 0 &&
                request.getPartner().getIntegrationType().equals("oLab") &&
                request.getPartnerStatus().equals("schedule")) {
            holder.scheduled_date.setVisibility(View.VISIBLE);
            // The scheduled_date string is filled with date and time first, then parsed as HTML so
            // markup in the resource renders; API 24 and up use the flag-based overload, older
            // versions the single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.scheduled_date.setText(Html.fromHtml(String.format(context.getString(R.string.scheduled_date), request.getScheduledDate(), request.getScheduledTime()), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.scheduled_date.setText(Html.fromHtml(String.format(context.getString(R.string.scheduled_date), request.getScheduledDate(), request.getScheduledTime())));
            }

        } else
            holder.scheduled_date.setVisibility(View.GONE);

        // now starts at -1, a code no case matches, so an unlisted status lands in the default
        // branch of the second switch. Because both second switches have a default, icon, text and
        // colorId are definitely assigned on every path, which the compiler requires for their use
        // after the if/else.
        int now = -1;
        Drawable icon;
        String text;
        int colorId;
        // Every partner not integrated as "oLab" uses the delivery status tables; within them,
        // type "labVisit" changes only the attachment button's label.
        if (!request.getPartner().getIntegrationType().equals("oLab")) {
            if (request.getPartner().getType().equals("labVisit"))
                holder.prescription_button.setText(context.getString(R.string.delivery_button_lab_request));
            else
                holder.prescription_button.setText(context.getString(R.string.delivery_button_prescription));

            String partnerStatus = request.getPartnerStatus();
            // Codes here are local to this table and differ from the oLab numbering, e.g.
            // "dispatched" is 1 here but 4 for oLab.
            switch (partnerStatus) {
                case "dispatched":
                    now = 1;
                    break;
                case "delivered":
                    now = 2;
                    break;
                case "cancelled":
                    now = 3;
                    break;
                case "attempted":
                    now = 4;
                    break;
                case "unreachable":
                    now = 5;
                    break;
                case "submitted":
                    now = 6;
                    break;
                case "processing":
                    now = 0;
                    break;
                default:
                    break;

            }

            // Code 6 and any unmatched code, including -1, share the order-placed look, so a
            // status such as "schedule" shows as submitted for these partners.
            switch (now) {
                case 1:
                    icon = context.getResources().getDrawable(R.drawable.order_dispatched);
                    text = context.getString(R.string.delivery_status_dispatched);
                    colorId = R.color.status_order_dispatched;
                    break;
                case 2:
                    icon = context.getResources().getDrawable(R.drawable.delivered);
                    text = context.getString(R.string.delivery_status_delivered);
                    colorId = R.color.status_order_delivered;
                    break;
                case 3:
                    icon = context.getResources().getDrawable(R.drawable.rejected);
                    text = context.getString(R.string.delivery_status_cancelled);
                    colorId = R.color.status_order_rejected;
                    break;
                case 4:
                    icon = context.getResources().getDrawable(R.drawable.customer_unreachable_call_back);
                    text = context.getString(R.string.delivery_status_attempted);
                    colorId = R.color.status_customer_unreachable_call_back;
                    break;
                case 5:
                    icon = context.getResources().getDrawable(R.drawable.customer_unreachable);
                    text = context.getString(R.string.delivery_status_unreachable);
                    colorId = R.color.status_customer_unreachable;
                    break;
                case 0:
                    icon = context.getResources().getDrawable(R.drawable.order_in_review);
                    text = context.getString(R.string.delivery_status_processing);
                    colorId = R.color.status_order_in_review;
                    break;
                case 6:
                default:
                    icon = context.getResources().getDrawable(R.drawable.order_placed);
                    text = context.getString(R.string.delivery_status_submitted);
                    colorId = R.color.status_order_placed;
                    break;
            }
        } else { //For Olabs
            // oLab partners always label the attachment button as a lab request, whatever their
            // type.
            holder.prescription_button.setText(context.getString(R.string.delivery_button_lab_request));
            String partnerStatus = request.getPartnerStatus();
            // An unknown oLab status keeps -1 and falls to the default branch below, which shows
            // it as "new", the same as code 9.
            switch (partnerStatus) {
                case "new":
                    now = 9;
                    break;
                case "processing":
                    now = 0;
                    break;
                case "called":
                    now = 1;
                    break;
                case "unreachable":
                    now = 2;
                    break;
                case "cancelled":
                    now = 8;
                    break;
                case "schedule":
                    now = 3;
                    break;
                case "dispatched":
                    now = 4;
                    break;
                case "samplesCollected":
                    now = 5;
                    break;
                case "testing":
                    now = 6;
                    break;
                case "reportReady":
                    now = 7;
                    break;
                default:
                    break;

            }

            switch (now) {
                case 0:
                    icon = context.getResources().getDrawable(R.drawable.olab_processing);
                    text = context.getString(R.string.order_status_processing);
                    colorId = R.color.status_order_olabs_processing;
                    break;
                case 1:
                    icon = context.getResources().getDrawable(R.drawable.olab_called);
                    text = context.getString(R.string.order_status_called);
                    colorId = R.color.status_order_olabs_called;
                    break;
                case 2:
                    icon = context.getResources().getDrawable(R.drawable.olab_unreachable);
                    text = context.getString(R.string.order_status_unreachable);
                    colorId = R.color.status_order_unreachable;
                    break;
                case 3:
                    icon = context.getResources().getDrawable(R.drawable.olab_schedule);
                    text = context.getString(R.string.order_status_scheduled);
                    colorId = R.color.status_order_olabs_schedule;
                    break;
                case 4:
                    icon = context.getResources().getDrawable(R.drawable.olab_team_dispatched);
                    text = context.getString(R.string.order_status_team_dispatched);
                    colorId = R.color.status_order_olabs_team_dispatched;
                    break;
                case 5:
                    icon = context.getResources().getDrawable(R.drawable.olab_samples_collected);
                    text = context.getString(R.string.order_status_samples_collected);
                    colorId = R.color.status_order_olabs_samples_collected;
                    break;
                case 6:
                    icon = context.getResources().getDrawable(R.drawable.olab_testing);
                    text = context.getString(R.string.order_status_testing);
                    colorId = R.color.status_order_olabs_testing;
                    break;
                case 7:
                    icon = context.getResources().getDrawable(R.drawable.olab_report_ready);
                    text = context.getString(R.string.order_status_report_ready);
                    colorId = R.color.status_order_report_delay;
                    break;
                case 8:
                    icon = context.getResources().getDrawable(R.drawable.olab_cacelled);
                    text = context.getString(R.string.order_status_cancelled);
                    colorId = R.color.status_order_olabs_cancelled;
                    break;
                case 9:
                default:
                    icon = context.getResources().getDrawable(R.drawable.olab_new);
                    text = context.getString(R.string.order_status_new);
                    colorId = R.color.status_order_olabs_new;
                    break;

            }
        }

        // The status is drawn as a button with its icon at the start edge, at the icon's intrinsic
        // size, and the label beside it.
        holder.status_button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        holder.status_button.setText(text);

        // A fresh background is built on each bind: white fill, 15-pixel corner radius and a
        // 2-pixel border in the status color, which also colors the text, so the whole badge takes
        // one color per status.
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(context.getResources().getColor(R.color.colorWhite));
        progressDrawable.setCornerRadius(15F);
        progressDrawable.setStroke(2, context.getResources().getColor(colorId));
        holder.status_button.setBackground(progressDrawable);
        holder.status_button.setTextColor(context.getResources().getColor(colorId));

        // The receipt button appears only when there is a non-empty invoice URL; tapping it hands
        // the URL to whichever app handles ACTION_VIEW for it.
        if (request.getInvoiceUrl() != null && !request.getInvoiceUrl().isEmpty()) {
            holder.receipt_button.setVisibility(View.VISIBLE);
            holder.receipt_button.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getInvoiceUrl()));
                context.startActivity(intent);
            });
        } else
            holder.receipt_button.setVisibility(View.GONE);

        // Unlike the receipt button, this one is always wired; it opens
        // getPrescriptionAttachmentUrl with ACTION_VIEW, whatever label it was given above.
        holder.prescription_button.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getPrescriptionAttachmentUrl()));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list currently held, so the count follows the latest setDataset.
        return medicineDeliveryPartnerList.size();
    }

    /**
     * Looks each child view up by id once, when the row is created, so binds don't repeat
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView partner_icon;
        private final TextView partner_name;
        private final TextView created_date;
        private final TextView order_id;
        private final TextView delivery_address;
        private final TextView payment_method;
        private final TextView delivery_method;
        private final TextView delivery_notes;
        private final TextView total_price;
        private final TextView contact_details;
        private final TextView scheduled_date;
        private final Button status_button;
        private final Button receipt_button;
        private final Button prescription_button;

        public MyViewHolder(LinearLayout itemView) {
            super(itemView);

            partner_icon = itemView.findViewById(R.id.partner_icon);
            partner_name = itemView.findViewById(R.id.partner_name);
            created_date = itemView.findViewById(R.id.created_date);
            order_id = itemView.findViewById(R.id.order_id);
            delivery_address = itemView.findViewById(R.id.delivery_address);
            payment_method = itemView.findViewById(R.id.payment_method);
            delivery_method = itemView.findViewById(R.id.delivery_method);
            delivery_notes = itemView.findViewById(R.id.delivery_notes);
            total_price = itemView.findViewById(R.id.total_price);
            contact_details = itemView.findViewById(R.id.contact_details);
            scheduled_date = itemView.findViewById(R.id.scheduled_date);
            status_button = itemView.findViewById(R.id.status_button);
            receipt_button = itemView.findViewById(R.id.receipt_button);
            prescription_button = itemView.findViewById(R.id.prescription_button);
        }
    }
}
