package com.developer.odoc.newflow.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.adapter.CardAdapter;
import com.developer.odoc.newflow.enums.CardType;
import com.developer.odoc.newflow.model.Card;
import com.developer.odoc.newflow.model.Category;
import com.developer.odoc.newflow.utility.PaddedItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled horizontal strip of cards, with an optional "View All" control that shows the card count.
 */
public class CategoryView extends LinearLayout{
    private TextView tv_title;
    private TextView tv_subtitle;
    private RecyclerView rv_list;
    private LinearLayout llViewAll;
    private TextView tvCardCount;

    private LinearLayoutManager mLayoutManager;
    private CardAdapter mAdapter;

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CategoryView,
                0, 0);
        // Indices are positions in R.styleable.CategoryView: 1 is read as the title and 0 as the
        // subtitle. They must track that array.
        String title = typedArray.getString(1);
        String subTitle = typedArray.getString(0);
        // A TypedArray must not be read after recycle, so the values are copied out first.
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_doctor_category, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subTitle);
        rv_list = findViewById(R.id.rv_list);
        llViewAll = findViewById(R.id.ll_viewAll);
        tvCardCount = findViewById(R.id.tv_cardCount);
        // A relative drawable puts the arrow on the end side, which flips under right-to-left
        // layouts.
        tvCardCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_navigate_next),
                null);

        setCategoryTitle(title);
        setCategorySubTitle(subTitle);

        // Item changes never resize the list itself, so RecyclerView can skip a full relayout.
        rv_list.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_list.setLayoutManager(mLayoutManager);
        // Starts empty with no click listener; setData supplies both.
        mAdapter = new CardAdapter(new ArrayList<>(), null);
        rv_list.setAdapter(mAdapter);

        // Added once here. Adding it on every bind would stack the spacing.
        rv_list.addItemDecoration(new PaddedItemDecoration(getContext(), 14f, null, 14f, null));
    }

    /**
     * Sets the data to be displayed in the {@link CategoryView}.
     * @param category An instance of {@link Category}, which holds the details of the category.
     */
    public void setData(Category category, CardAdapter.OnCardClickListener cardListener) {
        // Overrides any title and subtitle given in XML.
        setCategoryTitle(category.getTitle());
        setCategorySubTitle(category.getSubtitle());
        setDoctorList(category.getCardList());
        mAdapter.setClickListener(cardListener);
        // View All shows only for a non-empty list whose first card is a doctor. The count is the
        // whole list, whatever the other card types are.
        setViewAll(category.getCardList().size() > 0
                && category.getCardList().get(0).getType() == CardType.DOCTOR,
                category.getCardList().size());
    }

    /**
     * Sets the title of the category.
     * @param title A string denoting the category's title.
     */
    public void setCategoryTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Sets the sub title of the category.
     * @param subTitle A string denoting the category's subtitle.
     */
    public void setCategorySubTitle(String subTitle) {
        // Blank or whitespace-only subtitles are hidden with GONE, so they take no space.
        tv_subtitle.setVisibility(subTitle != null
                && subTitle.trim().length() > 0 ? VISIBLE : GONE);
        tv_subtitle.setText(subTitle);
    }

    /**
     * Sets the list of cards. This will be used by the {@link CardAdapter} to set the data.
     * @param doctorList The list of {@link Card} objects
     */
    public void setDoctorList(List<Card> doctorList) {
        mAdapter.setDataSet(doctorList);
    }

    /**
     * A utility function, which sets the {@link RecyclerView} pool of views via its
     * {@link RecyclerView.RecycledViewPool} object.
     * @param recycledViewPool A {@link RecyclerView.RecycledViewPool} object
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        // Sharing one pool across several categories lets card views built for one strip be reused
        // in another.
        rv_list.setRecycledViewPool(recycledViewPool);
    }

    /**
     * Sets the visibility of the "View All" button present at the end of {@link CategoryView}'s
     * horizontal scrolling view.
     * @param viewAll boolean value, denoting the visibility of the "View All" Button.
     * @param numCards the total count of the number of cards in this category.
     */
    public void setViewAll(boolean viewAll, int numCards) {
        if (!viewAll) {
            llViewAll.setVisibility(GONE);
        }
        else {
            llViewAll.setVisibility(VISIBLE);
            // %d uses the default locale, so the digits follow the device language.
            tvCardCount.setText(String.format("%d", numCards));
        }
    }

    /**
     * A utility function which could be used to define a custom onClick action to perform if the
     * "View All" button on the {@link CategoryView} is pressed.
     * @param onClickListener A {@link OnClickListener} instance, which defines the action.
     */
    public void setViewAllOnClickListener(OnClickListener onClickListener) {
        llViewAll.setOnClickListener(onClickListener);
    }
}
