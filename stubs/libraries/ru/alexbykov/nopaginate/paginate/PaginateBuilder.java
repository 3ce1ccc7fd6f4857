/*
 * Stand-in for NoPaginate's PaginateBuilder; NoPaginate is not served by any registry.
 */
package ru.alexbykov.nopaginate.paginate;

import android.support.v7.widget.RecyclerView;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.item.LoadingItem;

public class PaginateBuilder {
    private RecyclerView recyclerView;
    private OnLoadMoreListener onLoadMoreListener;
    private LoadingItem loadingItem;

    public PaginateBuilder with(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public PaginateBuilder setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        return this;
    }

    public PaginateBuilder setCustomLoadingItem(LoadingItem loadingItem) {
        this.loadingItem = loadingItem;
        return this;
    }

    /** Binds to the RecyclerView, whose adapter must already be set. */
    public Paginate build() {
        return new Paginate(recyclerView, onLoadMoreListener, loadingItem);
    }
}
