/*
 * Supplies the paging library's loading row: a full-width FrameLayout holding a ProgressBar
 * centred by its layout gravity. The row carries no data, so binding does nothing.
 */
package com.quasario.consumer.add;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ru.alexbykov.nopaginate.item.LoadingItem;

/**
 * The row shown at the end of a paged list while the next page loads: a centred spinner.
 */
public class CustomLoading implements LoadingItem {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams is used because the row is a direct child of the RecyclerView;
        // MATCH_PARENT width lets the spinner centre across the whole list.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The empty anonymous subclass exists because RecyclerView.ViewHolder is abstract and this
        // row needs no fields.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
