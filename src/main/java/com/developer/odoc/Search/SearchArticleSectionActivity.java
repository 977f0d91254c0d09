/*
 * Shows the saved sections of one article and opens the chosen one in a web view. onCreate binds
 * the views, sets up the toolbar, reads the article name from the launching intent and attaches a
 * text watcher, and only then builds the list, so the watcher has to cope with a missing adapter.
 * The list comes from parsing a bundled JSON asset, keeping the entries whose article matches that
 * name, and handing them to PopularSearchAdapter, whose filter the search box drives. A click
 * sends the matching entry's section URL to WebArticleSectionActivity.
 */
package com.developer.odoc.Search;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Model.SearchHistoryModel;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;
import com.developer.odoc.adapter.PopularSearchAdapter;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchArticleSectionActivity extends ODocUIActivity implements AdapterView.OnItemClickListener {
    @BindView(R.id.editSearch)
    EditText editSearch;

    @BindView(R.id.popular_recyclerview)
    RecyclerView popular_recyclerview;
    PopularSearchAdapter popularAdapter;
    ArrayList<SearchHistoryModel.Articles> mainArrayList;
    ArrayList<SearchHistoryModel.Articles> popularList;
    String articleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = Modes.SearchArticleSectionActivity_mode;
        setContentView(R.layout.activity_search_section);
        // Binding must follow setContentView, since the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        initToolbar();

        if (getIntent() != null) {
            // If the extra is absent, articleName stays null and no entry matches it below,
            // leaving the list empty.
            articleName = getIntent().getStringExtra("ArticleName");
        }

        editSearch.setHint("\uD83D\uDD0D Search");
        mainArrayList = new ArrayList<>();
        popularList = new ArrayList<>();

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The watcher is attached before initPopularRecyclerView creates the adapter,
                    // so this check covers typing in that gap.
                    if (popularAdapter != null) {
                        popularAdapter.getFilter().filter(s);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }
        });

        initPopularRecyclerView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        LinearLayout ll_search = (LinearLayout) toolbar.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.VISIBLE);

    }

    public void initPopularRecyclerView() {

        Gson gson = new Gson();
        SearchHistoryModel searchHistoryModel = gson.fromJson(loadJSONFromAsset(), SearchHistoryModel.class);
        // Both lists must already exist from onCreate; popularList keeps only entries whose
        // article equals articleName exactly.
        mainArrayList.addAll(searchHistoryModel.articles);

        for (int i = 0; i < mainArrayList.size(); i++) {
            SearchHistoryModel.Articles articles = mainArrayList.get(i);

            if (articles.article.equals(articleName)) {
                popularList.add(articles);
            }
        }

        popular_recyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        popular_recyclerview.setLayoutManager(layoutManager);
        // The adapter is built over popularList, and onItemClick indexes that same list by
        // position.
        popularAdapter = new PopularSearchAdapter(popularList, true, this);
        popularAdapter.setOnItemClickListener(this);
        popular_recyclerview.setAdapter(popularAdapter);
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("history.txt");
            // available() sizes the buffer for the whole asset, which is then decoded as UTF-8; an
            // IOException is logged and gives null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, WebArticleSectionActivity.class);
        intent.putExtra("SectionUrl", popularList.get(position).section_url);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so all menu selections are consumed here; only the home
        // arrow acts, by going back.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
