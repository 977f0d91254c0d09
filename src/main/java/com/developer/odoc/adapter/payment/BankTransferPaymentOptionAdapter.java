/*
 * Binds bank-transfer payment options into list rows, reusing the base adapter's item list and tap
 * handling. On each bind, the row's default marker is toggled from the item. A description string
 * is then read from the "backendFlags" shared preferences and rendered as HTML into the row. The
 * subclass work runs first, and the base bind runs last to attach the click listener that reports
 * the tapped option.
 */
package com.developer.odoc.adapter.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.odoc.Model.payment.BankTransferPaymentOption;
import com.developer.odoc.R;

import java.util.List;

/**
 * Adapter that provides bank transfer payment options to the {@link RecyclerView}
 */
public class BankTransferPaymentOptionAdapter extends PaymentOptionAdapter<BankTransferPaymentOption, BankTransferPaymentOptionAdapter.ViewHolder> {

    /**
     * Holds the preferences handle, which is fetched again on every bind rather than once.
     */
    private SharedPreferences preferences;
    /**
     * Kept so that onBindViewHolder can open shared preferences through it.
     */
    private Context ctx;

    public BankTransferPaymentOptionAdapter(Context context, List<BankTransferPaymentOption> paymentOptions,
                                            LayoutInflater inflater, OnUserActionListener<BankTransferPaymentOption> listener) {
        super(context, paymentOptions, inflater, listener);
        this.ctx = context;
    }

    @Override
    public BankTransferPaymentOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_add_bank_transfer, null);
        BankTransferPaymentOptionAdapter.ViewHolder viewHolder = new BankTransferPaymentOptionAdapter.ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BankTransferPaymentOptionAdapter.ViewHolder holder, int position) {
        BankTransferPaymentOption item = getItem(position);
        // The description comes from preferences, not from the item, so every bank-transfer row
        // receives the same text.
        preferences = ctx.getSharedPreferences("backendFlags", Context.MODE_PRIVATE);
        // "Undefined" is returned when the key is absent, and the check below treats that value as
        // nothing to show.
        String description = preferences.getString("bankTransferDescription", "Undefined");
        holder.isDefault.setVisibility(item.isDefault() ? View.VISIBLE : View.GONE);
        // When the stored value is null or equals the fallback, the description view is not
        // written during this bind.
        if (description != null && !description.equals("Undefined")) {
            // API 24 (N) and later use the overload that takes flags; earlier versions only offer
            // the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.description.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.description.setText(Html.fromHtml(description));
            }
        }
        // The base bind has to run so the row gets its tap listener.
        super.onBindViewHolder(holder, position);
    }

    protected class ViewHolder extends PaymentOptionAdapter.ViewHolder {

        protected TextView bankTransferTitle;
        protected ImageView isDefault;
        protected TextView description;

        public ViewHolder(View view) {
            super(view);
            bankTransferTitle = (TextView) view.findViewById(R.id.make_a_bank_transfer);
            isDefault = (ImageView) view.findViewById(R.id.iv_ischeck);
            description = (TextView)view.findViewById(R.id.tv_bank_transfer_description);
        }

    }
}
