/*
 * Lists languages as checkbox rows and checks the one whose name equals selectedLanguage. A tap on
 * a row goes from MyViewHolder.onClick to onItemHolderClick, which passes the row view and its
 * adapter position to the listener set through setOnItemClickListener. The adapter itself never
 * changes selectedLanguage after construction, so which row is checked depends only on the value
 * passed in.
 */
package com.developer.odoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.Languages;
import com.developer.odoc.R;

import java.util.List;

public class PreferredLanguagesAdapter extends RecyclerView.Adapter<PreferredLanguagesAdapter.MyViewHolder> {

    private List<Languages.Language> languageList;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Selection is matched by name against each Language's getName, not by id.
     */
    String selectedLanguage;
    Integer selectedLanguageId;
    Context context;

    public PreferredLanguagesAdapter(Context context, List<Languages.Language> languageList, String selectedLanguage, Integer selectedLanguageId) {
        this.languageList = languageList;
        this.selectedLanguage = selectedLanguage;
        this.selectedLanguageId = selectedLanguageId;
        this.context = context;
    }

    @NonNull
    @Override
    public PreferredLanguagesAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View weekListView = inflater.inflate(R.layout.preferred_languages_list_row, parent, false);
        return new MyViewHolder(weekListView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int position) {
        Languages.Language language = languageList.get(position);
        viewHolder.chk_check.setText(language.getName());
        // equals is called on selectedLanguage, so it must not be null; a row is checked only on
        // an exact, case-sensitive name match.
        viewHolder.chk_check.setChecked(selectedLanguage.equals(language.getName()));
    }

    /**
     * Lets a click listener turn the position it receives back into the Language behind it.
     */
    public Languages.Language getItem(int position) {
        return languageList.get(position);
    }

    @Override
    public int getItemCount() {
        return languageList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void onItemHolderClick(MyViewHolder itemHolder) {
        if (onItemClickListener != null) {
            // The AdapterView argument is passed as null, so the listener has to work from the
            // view and position alone.
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.chk_check)
        AppCompatCheckBox chk_check;
        PreferredLanguagesAdapter mAdapter;

        public MyViewHolder(View itemView, PreferredLanguagesAdapter adapter) {
            super(itemView);

            this.mAdapter = adapter;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mAdapter.onItemHolderClick(MyViewHolder.this);
        }
    }
}
