/*
 * Stand-in for NoPaginate's load-more callback; NoPaginate is not served by any registry.
 */
package ru.alexbykov.nopaginate.callback;

public interface OnLoadMoreListener {
    void onLoadMore();
}
