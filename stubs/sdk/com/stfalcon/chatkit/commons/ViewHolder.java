// Stand-in for chatkit's ViewHolder (com.github.stfalcon:chatkit, not served): a RecyclerView holder that binds
// one item of the message list.
package com.stfalcon.chatkit.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(DATA data);
}
