/*
 * Lists TpaInsurance providers by company name with a logo picked by matching that name exactly.
 * The chosen drawable id is written back onto each item. A tap on any row passes that item to the
 * listener given at construction.
 */
package com.developer.odoc.newflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.model.TpaInsurance;

import java.util.List;

public class ServiceProvidersAdapter extends RecyclerView.Adapter<ServiceProvidersAdapter.ServiceProviderViewHolder> {
    public class ServiceProviderViewHolder extends RecyclerView.ViewHolder {
        public ImageView service_provider_icon;
        public TextView service_provider_title;
        public TextView service_provider_subtitle;

        public ServiceProviderViewHolder(View view) {
            super(view);
            service_provider_icon = view.findViewById(R.id.service_provider_icon);
            service_provider_title = view.findViewById(R.id.service_provider_title);
            service_provider_subtitle = view.findViewById(R.id.service_provider_subtitle);
        }
    }

    private final Context context;
    /**
     * Clicks call this without a null check, so a non-null listener must be passed in.
     */
    private final OnItemClickListener listener;

    /**
     * These strings are matched with String.equals in the switch below, so case and spacing must
     * be exact. AIA and ARPICO each have two accepted spellings that map to the same logo.
     */
    private final String TPA_PROVIDER_AIA = "AIA Insurance Lanka Limited";
    private final String TPA_PROVIDER_AIA_DEFAULT = "AIA INSURANCE";
    private final String TPA_PROVIDER_SOFTLOGIC_LIFE = "Softlogic Life";
    private final String TPA_PROVIDER_UNION = "Union Assurance";
    private final String TPA_ARPICO_INSURANCE = "ARPICO";
    private final String TPA_ARPICO_INSURANCE_DEFAULT = "ARPICO INSURANCE COMPANY";

    public interface OnItemClickListener {
        void onItemClick(TpaInsurance item);
    }

    private final List<TpaInsurance> serviceProviders;

    public ServiceProvidersAdapter(Context context, List<TpaInsurance> serviceProviders, OnItemClickListener listener) {
        this.serviceProviders = serviceProviders;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ServiceProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_provider_view, parent, false);

        return new ServiceProviderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceProviderViewHolder holder, int position) {
        TpaInsurance item = serviceProviders.get(position);
        holder.service_provider_title.setText(item.getInsuranceCompany());

        // Names matching no case keep this generic health_insurance drawable. getInsuranceCompany
        // must not return null, because a switch on a null String throws NullPointerException.
        int drawable = R.drawable.health_insurance;
        switch (item.getInsuranceCompany()) {
            case TPA_PROVIDER_AIA:
            case TPA_PROVIDER_AIA_DEFAULT:
                drawable = R.drawable.aia_insurance_logo;
                break;

            case TPA_PROVIDER_SOFTLOGIC_LIFE:
                drawable = R.drawable.softlogic_life_icon;
                break;

            case TPA_ARPICO_INSURANCE:
            case TPA_ARPICO_INSURANCE_DEFAULT:
                drawable = R.drawable.arpico_insurance_logo;
                break;

            case TPA_PROVIDER_UNION:
                drawable = R.drawable.union_assurance;
                break;
        }
        // Writing the resource id back onto the model means the item later passed to the listener
        // carries the same logo that is shown.
        item.setDrawable(drawable);
        holder.service_provider_icon.setBackgroundResource(drawable);

        // Set click listener on the item view
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return serviceProviders.size();
    }
}
