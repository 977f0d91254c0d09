/*
 * Lists languages, showing each one's region name from LanguageHelper and a check mark on the row
 * whose name equals languageName. doRefresh replaces the selected name and rebinds all rows. Row
 * taps travel from MyViewHolder.onClick through onItemHolderClick to the optional
 * AdapterView.OnItemClickListener.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.Languages;
import com.developer.odoc.R;
import com.developer.odoc.utils.LanguageHelper;

import java.util.List;

public class SystemLanguagesAdapter extends RecyclerView.Adapter<SystemLanguagesAdapter.MyViewHolder> {
    private List<Languages.Language> languageList;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The selected language name, compared with equals, so a null value makes onBindViewHolder
     * throw.
     */
    String languageName;
    Context context;

    public SystemLanguagesAdapter(Context context, List<Languages.Language> languageList, String languageName) {
        this.languageList = languageList;
        this.languageName = languageName;
        this.context = context;
    }

    @Override
    public SystemLanguagesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.system_languages_list_row, parent, false);

        return new SystemLanguagesAdapter.MyViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(SystemLanguagesAdapter.MyViewHolder holder, int position) {
        Languages.Language language = languageList.get(position);
        holder.tv_language.setText(LanguageHelper.getLanguageRegionName(language.getName()));
        // Example: with languageName "en", only the language whose getName() is "en" shows
        // iv_ischeck. All others are set to GONE, so recycled rows drop an old check.
        if (languageName.equals(language.getName()))
            holder.iv_ischeck.setVisibility(View.VISIBLE);
        else
            holder.iv_ischeck.setVisibility(View.GONE);
    }


    /**
     * Rebinding every row updates both the old and the new check mark.
     */
    public void doRefresh(String languageName) {
        this.languageName = languageName;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void onItemHolderClick(SystemLanguagesAdapter.MyViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // getBindingAdapterPosition gives the row's position within this adapter and can be
            // NO_POSITION while an update is pending. The parent argument is always null.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getBindingAdapterPosition(), itemHolder.getItemId());
        }
    }

    /**
     * The constructor fills the annotated fields through ButterKnife.bind and sends clicks on the
     * whole row back to the owning adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SystemLanguagesAdapter mAdapter;

        @BindView(R.id.tv_language)
        TextView tv_language;
        @BindView(R.id.iv_ischeck)
        ImageView iv_ischeck;


        public MyViewHolder(View itemView, SystemLanguagesAdapter adapter) {
            super(itemView);
            this.mAdapter = adapter;

            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(SystemLanguagesAdapter.MyViewHolder.this);
        }
    }
}
