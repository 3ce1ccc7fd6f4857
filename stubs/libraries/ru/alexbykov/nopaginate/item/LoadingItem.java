/*
 * Stand-in for NoPaginate's LoadingItem, the row shown at the end of the list while a page loads;
 * NoPaginate is not served by any registry.
 */
package ru.alexbykov.nopaginate.item;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface LoadingItem {
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
