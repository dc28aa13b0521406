package com.ixlerel.dev876639.app1008798;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one dashboard card. A tap on the card is passed to the listener with this holder.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ViewDataBinding binding;

    public ItemViewHolder(ViewDataBinding binding, final DashboardListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, ItemViewHolder.this);
            }
        });
    }
}
