/*
 * Watches a RecyclerView's scrolling and calls onLoadMore with the next page number once the last
 * loaded item comes within five rows of the screen. A loading flag blocks further requests until
 * the item count grows past the count recorded when the previous page arrived, so each page is
 * requested only once. If a page adds no items, loading stays true and no later page is requested.
 */
package com.lorledor.bizpopcorn.notice;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener  extends RecyclerView.OnScrollListener {
    private int previousTotal;
    private boolean loading;
    private int visibleThreshold;

    private int currentPage;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;

        init();
    }

    public void init() {
        previousTotal = 0;
        loading = true;
        visibleThreshold = 5;
        currentPage = 1;
    }

    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example with threshold 5: with 20 items and 8 on screen, the test is 20 - 8 = 12 <=
        // first + 5, which holds once the first visible position reaches 7; the page counter then
        // goes from 1 to 2.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page);
}
