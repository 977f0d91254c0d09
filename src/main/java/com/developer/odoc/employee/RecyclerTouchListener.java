package com.developer.odoc.employee;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same row tap listener as newflow.adapter.RecyclerTouchListener, under the name that
 * SearchEmployeeActivity uses; its ClickListener is inherited.
 */
public class RecyclerTouchListener extends com.developer.odoc.newflow.adapter.RecyclerTouchListener {

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        super(context, recyclerView, clickListener);
    }
}
