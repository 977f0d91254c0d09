/*
 * Shows search articles in a RecyclerView, labelling each row with either its section name or its
 * article name depending on isSectionArticles, and lets the list be narrowed by a case-insensitive
 * prefix filter. popularList keeps the full data while mFilteredList holds what is shown.
 * getItemCount, onBindViewHolder and the click handler all index into mFilteredList, so every
 * position refers to the filtered list. A row click goes from ViewHolder.onClick to
 * onItemHolderClick, which opens a section web screen with the section URL or an article screen
 * with the article name, but only after a listener has been set.
 */
package com.developer.odoc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.SearchHistoryModel;
import com.developer.odoc.R;
import com.developer.odoc.Search.SearchArticleSectionActivity;
import com.developer.odoc.Search.WebArticleSectionActivity;

import java.util.ArrayList;

public class PopularSearchAdapter extends RecyclerView.Adapter<PopularSearchAdapter.ViewHolder>
        implements Filterable {

    private ArrayList<SearchHistoryModel.Articles> popularList;
    /**
     * Starts as the very same list object as popularList; the filter later swaps it for a new
     * list, or back to popularList.
     */
    private ArrayList<SearchHistoryModel.Articles> mFilteredList;
    private boolean isSectionArticles;
    /**
     * Only tested for null in onItemHolderClick and never invoked here, so setting any listener is
     * what turns row clicks on.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    Activity activity;

    public PopularSearchAdapter(ArrayList<SearchHistoryModel.Articles> popularList, boolean isSectionArticles, Activity activity) {
        this.popularList = popularList;
        mFilteredList = popularList;
        this.isSectionArticles = isSectionArticles;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View popularListView = inflater.inflate(R.layout.popular_search_row, parent, false);
        return new ViewHolder(popularListView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The same flag decides the matched field in the filter and the screen opened on click, so
        // shown text, filtering and navigation stay in step.
        if (isSectionArticles) {
            viewHolder.tv_disease.setText(mFilteredList.get(i).section_name);
        } else {
            viewHolder.tv_disease.setText(mFilteredList.get(i).article);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<SearchHistoryModel.Articles> result;

                // An empty query restores popularList itself rather than a copy.
                if (charString.isEmpty()) {
                    result = popularList;
                } else {
                    ArrayList<SearchHistoryModel.Articles> filteredList = new ArrayList<>();
                    for (SearchHistoryModel.Articles articles : popularList) {
                        if (isSectionArticles) {
                            // Prefix match, not substring: for the query "Dia", "diabetes" matches
                            // but "type 2 diabetes" does not.
                            if (articles.section_name.toLowerCase().startsWith(charString.toLowerCase())) {
                                filteredList.add(articles);
                            }
                        } else {
                            if (articles.article.toLowerCase().startsWith(charString.toLowerCase())) {
                                filteredList.add(articles);
                            }
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // mFilteredList is replaced here, on the UI thread, and then redrawn.
                mFilteredList = (ArrayList<SearchHistoryModel.Articles>) filterResults.values;
                // Redraws every row, since the old and new lists are not compared.
                notifyDataSetChanged();
            }
        };
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * getAdapterPosition is read against mFilteredList, so after filtering the tapped row's own
     * entry is used.
     */
    public void onItemHolderClick(ViewHolder itemHolder) {
        if (onItemClickListener != null) {
            Intent intent;
            if (isSectionArticles) {
                intent = new Intent(activity, WebArticleSectionActivity.class);
                // The extra keys "SectionUrl" and "ArticleName" must match the keys the receiving
                // screens read.
                intent.putExtra("SectionUrl", mFilteredList.get(itemHolder.getAdapterPosition()).section_url);
                activity.startActivity(intent);
            } else {
                intent = new Intent(activity, SearchArticleSectionActivity.class);
                intent.putExtra("ArticleName", mFilteredList.get(itemHolder.getAdapterPosition()).article);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Holds one row's views and forwards clicks on the whole row to the owning adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.img_search)
        ImageView img_search;

        @BindView(R.id.tv_disease)
        TextView tv_disease;

        @BindView(R.id.ll_contain)
        LinearLayout ll_contain;

        PopularSearchAdapter mAdapter;

        public ViewHolder(View itemView, PopularSearchAdapter adapter) {
            super(itemView);

            this.mAdapter = adapter;
            // Must run before the fields are used; it fills tv_disease, img_search and ll_contain
            // from itemView.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(ViewHolder.this);
        }
    }
}
