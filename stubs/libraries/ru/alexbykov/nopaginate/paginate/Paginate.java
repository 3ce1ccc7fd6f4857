/*
 * Stand-in for NoPaginate's Paginate; NoPaginate is not served by any registry. It wraps the
 * RecyclerView's adapter to add the loading row, and asks the listener for the next page whenever
 * the last item is on screen (an empty list included), unless a page is loading or there are no
 * more items.
 */
package ru.alexbykov.nopaginate.paginate;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import ru.alexbykov.nopaginate.callback.OnLoadMoreListener;
import ru.alexbykov.nopaginate.item.LoadingItem;

public class Paginate {
    private static final int LOADING_VIEW_TYPE = Integer.MAX_VALUE - 1;

    private final RecyclerView recyclerView;
    private final OnLoadMoreListener onLoadMoreListener;
    private final LoadingItem loadingItem;
    private final RecyclerView.Adapter adapter;
    private final WrapperAdapter wrapperAdapter = new WrapperAdapter();
    private boolean loading;
    private boolean noMoreItems;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            view.post(Paginate.this::checkLoadMore);
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
            recyclerView.post(Paginate.this::checkLoadMore);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    Paginate(RecyclerView recyclerView, OnLoadMoreListener onLoadMoreListener, LoadingItem loadingItem) {
        this.recyclerView = recyclerView;
        this.onLoadMoreListener = onLoadMoreListener;
        this.loadingItem = loadingItem;
        this.adapter = recyclerView.getAdapter();
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The first check runs once build() has returned, so the listener may use the Paginate.
        recyclerView.post(this::checkLoadMore);
    }

    public void showLoading(boolean show) {
        if (loading != show) {
            loading = show;
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void setNoMoreItems(boolean noMoreItems) {
        this.noMoreItems = noMoreItems;
    }

    public void unbind() {
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.unregisterAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(adapter);
    }

    private void checkLoadMore() {
        if (loading || noMoreItems || recyclerView.getAdapter() != wrapperAdapter) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisible = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                : layoutManager.getChildCount() - 1;
        if (lastVisible >= adapter.getItemCount() - 1) {
            showLoading(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return adapter.getItemCount() + (loading ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < adapter.getItemCount() ? adapter.getItemViewType(position) : LOADING_VIEW_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == LOADING_VIEW_TYPE ? loadingItem.onCreateViewHolder(parent, viewType)
                    : adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            } else {
                loadingItem.onBindViewHolder(holder, position);
            }
        }
    }
}
