/*
 * Lists medicine delivery partners, drawing each row in one of two card layouts and adding a
 * section header above the first partner of certain kinds. The integration type string drives each
 * row. oPharma and oLab partners use the opharma card with a description, and the others use the
 * plain card with a name. fileUpload and urlBanner partners of type medicineDelivery may carry the
 * pharmacy header or the other-options header. The integration type also decides how the contact
 * line is shown.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.MedicineDeliveryPartner;

import java.util.List;

public class DeliveryPartnerAdaptor extends RecyclerView.Adapter<DeliveryPartnerAdaptor.MyViewHolder> {

    /**
     * This context is used both to load icons with Glide and to read the contact string resource.
     */
    private Context context;
    /**
     * These flags belong to the adapter, not to a row, and are set once a header is shown. The
     * pharmacy header shows on the first fileUpload medicineDelivery partner in the list, and the
     * other-options header on the first urlBanner medicineDelivery partner in the list.
     */
    private boolean showParmacyPartners = false;
    private boolean showOtherOptions = false;

    /**
     * The list is held by reference and replaced by setDataset.
     */
    private List<MedicineDeliveryPartner> medicineDeliveryPartnerList;


    public DeliveryPartnerAdaptor(Context context, List<MedicineDeliveryPartner> medicineDeliveryPartnerList){
        this.context = context;
        this.medicineDeliveryPartnerList = medicineDeliveryPartnerList;
    }

    public void setDataset(List<MedicineDeliveryPartner> medicineDeliveryPartnerList){
        // The headers follow list positions (isFirstOfKind), so the new list gets them again;
        // the flags are only recorded.
        showOtherOptions = false;
        this.medicineDeliveryPartnerList = medicineDeliveryPartnerList;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicine_delivery_partner_view, parent, false);
        return new MyViewHolder(linearLayout);
    }

    private static String TAG = "DeliveryPartnerAdaptor";
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // These locals point at the views of whichever card is visible, so the rest of the method
        // writes to one set of views. The description local stays null for plain cards, and the
        // name local stays null for opharma cards.
        ImageView partner_icon;
        TextView partner_summary;
        TextView partner_contact_details;
        TextView partner_description = null;
        TextView partner_name = null;

        MedicineDeliveryPartner partner = medicineDeliveryPartnerList.get(position);
        // getIntegrationType must not return null, here or in isFirstOfKind, because equals is
        // called on its result.
        if(partner.getIntegrationType().equals("oPharma") || partner.getIntegrationType().equals("oLab")) {
            holder.opharma_card_view.setVisibility(View.VISIBLE);
            holder.partner_card_view.setVisibility(View.GONE);
            partner_icon = holder.opharma_partner_icon;
            partner_summary = holder.opharma_partner_summary;
            partner_contact_details = holder.opharma__contact_details;
            partner_description = holder.opharma__description;
        }else {
            holder.partner_card_view.setVisibility(View.VISIBLE);
            holder.opharma_card_view.setVisibility(View.GONE);
            partner_icon = holder.partner_icon;
            partner_summary = holder.partner_summary;
            partner_contact_details = holder.partner_contact_details;
            partner_name = holder.partner_name;
        }

        // All four header views are hidden first because holders are recycled. A row that once
        // showed a header may now be bound to a later partner.
        holder.pharmacy_partner_title.setVisibility(View.GONE);
        holder.pharmacy_partner_sub_title.setVisibility(View.GONE);
        holder.other_options_partner_title.setVisibility(View.GONE);
        holder.other_options_partner_sub_title.setVisibility(View.GONE);
        // Example: for partners [oPharma, fileUpload A, fileUpload B, urlBanner C], all of type
        // medicineDelivery, row 1 shows the pharmacy header, row 2 shows none and row 3 shows the
        // other-options header.
        if(partner.getIntegrationType().equals("fileUpload") && partner.getType().equals("medicineDelivery") && isFirstOfKind(position, "fileUpload") ) {
            showParmacyPartners = true;
            holder.pharmacy_partner_title.setVisibility(View.VISIBLE);
            holder.pharmacy_partner_sub_title.setVisibility(View.VISIBLE);
        }
        if(partner.getIntegrationType().equals("urlBanner") && partner.getType().equals("medicineDelivery") && isFirstOfKind(position, "urlBanner") ){
            showOtherOptions = true;
            holder.other_options_partner_title.setVisibility(View.VISIBLE);
            holder.other_options_partner_sub_title.setVisibility(View.VISIBLE);
        }
        // Only plain cards have a name view, and partner_name is null for oPharma and oLab, which
        // this check repeats.
        if( !partner.getIntegrationType().equals("oPharma") && !partner.getIntegrationType().equals("oLab"))
           if(partner.getName()!=null && partner_name!=null)
                partner_name.setText(partner.getName());

        // The icon goes into the visible card's image view, scaled to fit inside it.
        Glide.with(context).load(partner.getIconUrl()).fitCenter().into(partner_icon);
        if(partner.getSummary()!=null)
            partner_summary.setText(partner.getSummary());
        // There is no break after the oPharma and oLab case. These rows first hide the contact
        // line and set the description, then run the fileUpload case, which shows the contact line
        // again when the number is non-empty.
        switch (partner.getIntegrationType()){
            case "oPharma":
            case "oLab":
                partner_contact_details.setVisibility(View.GONE);
                if(partner.getDescription()!=null && partner_description!=null)
                    partner_description.setText(partner.getDescription());
            case "fileUpload":
                if (partner.getContactNumber() != null && !partner.getContactNumber().isEmpty())
                {
                    partner_contact_details.setVisibility(View.VISIBLE);
                    // The string resource is formatted with the partner's name and number as its
                    // two arguments.
                    partner_contact_details.setText(context.getResources().getString(R.string.contact_medicine_delivery_partner, partner.getName(), partner.getContactNumber()));
                }
                break;
            // Other integration types show the number as it is, without the formatted string and
            // without an emptiness check.
            default:
                if(partner.getContactNumber()!=null)
                    partner_contact_details.setText(partner.getContactNumber());
                break;
        }
    }

    /**
     * Returns true when no earlier row has the same integration type and the type
     * medicineDelivery, so position 0 is always first. It scans from the top each time, so
     * checking row n costs up to n comparisons, and getType must be non-null for each earlier row.
     */
    private boolean isFirstOfKind(int position, String integrationType) {
        for (int i = 0; i < position; i++) {
            MedicineDeliveryPartner p = medicineDeliveryPartnerList.get(i);
            if (p.getIntegrationType().equals(integrationType) && p.getType().equals("medicineDelivery"))
                return false;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return medicineDeliveryPartnerList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        private final TextView partner_name;
        private final TextView partner_summary;
        private final TextView partner_contact_details;
        private final ImageView partner_icon;
        private final TextView other_options_partner_title, other_options_partner_sub_title;
        private final TextView pharmacy_partner_title, pharmacy_partner_sub_title;

        private final CardView opharma_card_view;
        private final CardView partner_card_view;

        private final ImageView opharma_partner_icon;
        private final TextView opharma_partner_summary;
        private final TextView opharma__contact_details;
        private final TextView opharma__description;

        /**
         * Both card layouts live in every row, so all of their views are looked up once here, and
         * onBindViewHolder only toggles which card is visible.
         */
        public MyViewHolder(LinearLayout linearLayout){
            super(linearLayout);

            partner_name = linearLayout.findViewById(R.id.partner_name);
            partner_summary = linearLayout.findViewById(R.id.partner_summary);
            partner_contact_details = linearLayout.findViewById(R.id.partner_contact_details);
            partner_icon = linearLayout.findViewById(R.id.partner_icon);
            other_options_partner_title = linearLayout.findViewById(R.id.other_options_partner_title);
            other_options_partner_sub_title = linearLayout.findViewById(R.id.other_options_partner_sub_title);
            pharmacy_partner_title = linearLayout.findViewById(R.id.pharmacy_partner_title);
            pharmacy_partner_sub_title = linearLayout.findViewById(R.id.pharmacy_partner_sub_title);

            opharma_card_view = linearLayout.findViewById(R.id.opharma_card_view);
            partner_card_view = linearLayout.findViewById(R.id.partner_card_view);

            opharma_partner_icon = linearLayout.findViewById(R.id.opharma_partner_icon);
            opharma_partner_summary = linearLayout.findViewById(R.id.opharma_partner_summary);
            opharma__contact_details = linearLayout.findViewById(R.id.opharma__contact_details);
            opharma__description = linearLayout.findViewById(R.id.opharma__description);

        }
    }
}
