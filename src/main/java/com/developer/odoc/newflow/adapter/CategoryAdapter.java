/*
 * Lays out a vertical mix of category rows and ad rows, where each category row holds its own list
 * of cards. The view type comes from the item's class, and each holder keeps only the view its
 * constructor received. Category rows pass the shared card listener on to their cards. They also
 * get a view-all click that logs the category title and passes the row position to the category
 * listener.
 */
package com.developer.odoc.newflow.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.newflow.model.Ads;
import com.developer.odoc.newflow.model.Category;
import com.developer.odoc.newflow.model.ViewItem;
import com.developer.odoc.newflow.ui.AdsView;
import com.developer.odoc.newflow.ui.CategoryView;
import com.developer.odoc.newflow.utility.AnalyticsSingleton;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
  private List<ViewItem> mDataset;
  /**
   * This one pool is shared by every CategoryView, so card views that scroll out of one category
   * row can be reused in another.
   */
  private RecyclerView.RecycledViewPool viewPool;
  
  private OnCategoryClickListener mCategoryListener;
  private CardAdapter.OnCardClickListener mCardListener;
  
  private static final int TYPE_CATEGORY = 1;
  private static final int TYPE_ADS = 2;
  
  public CategoryAdapter(@NonNull List<ViewItem> dataset,
                         @NonNull OnCategoryClickListener categoryListener,
                         CardAdapter.OnCardClickListener cardListener) {
    this.mDataset = dataset;
    this.viewPool = new RecyclerView.RecycledViewPool();
    this.mCategoryListener = categoryListener;
    this.mCardListener = cardListener;
  }
  
  /**
   * Replaces the list and redraws every row, including the nested category lists.
   */
  public void setDataSet(@NonNull List<ViewItem> dataset) {
    mDataset = dataset;
    notifyDataSetChanged();
  }
  
  @Override
  public int getItemViewType(int position) {
    if (mDataset.get(position) instanceof Category)
      return TYPE_CATEGORY;
    else if (mDataset.get(position) instanceof Ads)
      return TYPE_ADS;
    // Items that are neither Category nor Ads get -1, and no case in onCreateViewHolder builds a
    // holder for that code.
    return -1;
  }
  
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = null;
    ViewHolder holder = null;
    
    switch (viewType) {
      case TYPE_CATEGORY:
        v = new CategoryView(parent.getContext());
        holder = new ViewHolder((CategoryView) v);
        holder.mCategoryView.setRecycledViewPool(viewPool);
        break;
      case TYPE_ADS:
        v = new AdsView(parent.getContext());
        holder = new ViewHolder((AdsView) v);
        break;
    }
    return holder;
  }
  
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Switching on the holder's own view type keeps each cast in step with the view the holder
    // holds. mCategoryView is set only for category holders, and mAdsView only for ad holders.
    switch (holder.getItemViewType()) {
      case TYPE_CATEGORY:
        holder.mCategoryView.setData((Category) mDataset.get(position), mCardListener);
        holder.mCategoryView.setViewAllOnClickListener(v -> {
          // The position is read at click time because rows may have moved since binding. A
          // negative value means the row is no longer in the adapter, so the click is dropped.
          final int pos = holder.getAdapterPosition();
          if (pos < 0)
            return;
          final Category category = (Category) mDataset.get(pos);
          // The view is logged to analytics before the listener is told.
          AnalyticsSingleton.getInstance().logViewCategory(category.getTitle());
          mCategoryListener.onCategoryClicked(pos);
        });
        break;
      case TYPE_ADS:
        holder.mAdsView.setData((Ads) mDataset.get(position));
        break;
    }
    
  }
  
  @Override
  public int getItemCount() {
    return mDataset.size();
  }
  
  static class ViewHolder extends RecyclerView.ViewHolder {
    CategoryView mCategoryView;
    AdsView mAdsView;
    
    ViewHolder(@NonNull CategoryView cv) {
      super(cv);
      mCategoryView = cv;
    }
    
    ViewHolder(@NonNull AdsView cv) {
      super(cv);
      mAdsView = cv;
    }
  }
  
  public interface OnCategoryClickListener {
    void onCategoryClicked(int position);
  }
}
