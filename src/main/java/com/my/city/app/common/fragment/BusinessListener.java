package com.my.city.app.common.fragment;

/**
 * Carries the business page that the parent's sort button and search box act on.
 */
public class BusinessListener {

    /** A business page that reloads on a new search text or sort order. */
    public interface SearchListener {
        void setSearch(String keyword, int pos);

        void setQuerySorting(boolean isAlphabeticSorting, int pos);
    }

    public SearchListener searchListener;

    public void registerSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }
}
