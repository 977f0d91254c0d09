/*
 * Renders each Subscription as a row with its package icon, a title line, the next billing date,
 * an HTML description and a cancellation line. The text, color and click behavior of the
 * cancellation line depend on the subscription's cancel state. The list is held by reference and
 * can be swapped through setDataset, which redraws every row. Rows for subscriptions that are not
 * canceled send taps on the cancel text to the OnItemClicked listener installed by setOnClick, so
 * that listener has to be set before such a row is tapped. Glide loads icons asynchronously using
 * the adapter's context.
 */
package com.developer.odoc.newflow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.odoc.R;
import com.developer.odoc.newflow.model.subs.Subscription;

import java.util.Date;
import java.util.List;

public class SubscriptionStatusAdaptor extends RecyclerView.Adapter<SubscriptionStatusAdaptor.MyViewHolder> {


    private static String TAG = SubscriptionStatusAdaptor.class.getSimpleName();
    /**
     * Kept by reference, not copied. setDataset replaces it, and getItemCount reads its size on
     * every call.
     */
    private List<Subscription> subscriptionList;
    private Context context;
    /**
     * Callback for the cancel action. It is read at tap time, not at bind time, and only rows
     * whose subscription was not canceled call it.
     */
    private OnItemClicked onClick;

    public interface OnItemClicked {
        void onItemClick(Subscription subscription);
    }

    /**
     * Caches the five child views of one inflated row, so binding does not repeat findViewById
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView subscription_package_icon;
        private final TextView subscription_package_name;
        private final TextView next_billing_date;
        private final TextView cancel_subscription;
        private final TextView subscription_description;

        /**
         * Takes a LinearLayout because onCreateViewHolder casts the inflated root to that type.
         */
        public MyViewHolder(LinearLayout v) {
            super(v);

            subscription_package_icon = v.findViewById(R.id.subscription_package_icon);
            subscription_package_name = v.findViewById(R.id.subscription_package_name);
            next_billing_date = v.findViewById(R.id.next_billing_date);
            cancel_subscription = v.findViewById(R.id.cancel_subscription);
            subscription_description = v.findViewById(R.id.subscription_description);

        }
    }


    public SubscriptionStatusAdaptor(Context context, List<Subscription> subscriptionList) {
        this.context = context;
        this.subscriptionList = subscriptionList;
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound. No
     * per-item difference is computed.
     */
    public void setDataset(List<Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SubscriptionStatusAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_status_view, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Subscription subscription = subscriptionList.get(position);

        // When iconUrl is null, no load is started and the ImageView keeps whatever it already
        // shows.
        if(subscription.getB2cPackage().iconUrl!=null){
            Glide.with(context)
                    .load(subscription.getB2cPackage().iconUrl).fitCenter()
                    .into(holder.subscription_package_icon);
        }

        holder.subscription_package_name.setText((context.getString(R.string.purchased_subscription,subscription.getB2cPackage().title)));
        // endDate is parsed as epoch milliseconds and formatted as a two-digit day, abbreviated
        // month and four-digit year. The same string is reused below as the cancellation effective
        // date.
        String date = DateFormat.format("dd MMM yyyy", new Date(Long.parseLong(subscription.endDate))).toString();
        holder.next_billing_date.setText(context.getString(R.string.next_billing_date, date));
        // Without a description the TextView is not written, so it keeps the text from any earlier
        // bind.
        if(subscription.getB2cPackage().description!=null){
            // The two-argument Html.fromHtml with a mode flag exists from API 24 (N); older
            // devices fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                holder.subscription_description.setText(Html.fromHtml(subscription.getB2cPackage().description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.subscription_description.setText(Html.fromHtml(subscription.getB2cPackage().description));


            }
        }
        String text;
        // There are three outcomes. A subscription that is not canceled shows a clickable cancel
        // link plus the billing date. One that is canceled, has status "unsubscribed" and
        // wasDiscontinued shows a discontinued label. Any other canceled one shows the effective
        // date. Both canceled cases hide the billing date.
        if(!subscription.wasCanceled){
            text = context.getString(R.string.cancel_subscription);
            // The lambda captures this position's subscription, so the listener receives the item
            // that was bound to this row.
            holder.cancel_subscription.setOnClickListener(v -> onClick.onItemClick(subscription));
            holder.cancel_subscription.setTextColor(context.getResources().getColor(R.color.subscription_cancel_yes_btn_color));
            holder.cancel_subscription.setTypeface(null, Typeface.BOLD);
            // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and only adds
            // the underline.
            holder.cancel_subscription.setPaintFlags(holder.cancel_subscription.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.next_billing_date.setVisibility(View.VISIBLE);
        }else{
            // Both conditions must hold. For example, a canceled subscription with status
            // "unsubscribed" but wasDiscontinued false falls to the effective-date branch.
            if(subscription.status.equals("unsubscribed") && subscription.wasDiscontinued){
                text = context.getString(R.string.discontinued);
                holder.cancel_subscription.setTextColor(context.getResources().getColor(R.color.cancellation_effective_date_color));
                holder.next_billing_date.setVisibility(View.GONE);
                holder.cancel_subscription.setTypeface(null, Typeface.BOLD);
            }else{
                text = context.getString(R.string.cancellation_effective_date, date);
                holder.cancel_subscription.setTextColor(context.getResources().getColor(R.color.cancellation_effective_date_color));
                holder.next_billing_date.setVisibility(View.GONE);
            }
        }
        // Every branch assigns text, so this single call covers all three states.
        holder.cancel_subscription.setText(text);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return subscriptionList.size();
    }


    /**
     * Replaces the cancel callback. Already-bound rows read this field when tapped, so the new
     * listener applies to them as well.
     */
    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }

}
