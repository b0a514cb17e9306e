package com.alrorex.android.navigation.chat.model.GetMessagesResult;

/**
 * Read by MetaTypeAdapter, which always hands over the links as an object.
 */
public class Meta {

    private PaginationWithLinksObject mPagination = null;

    public PaginationWithLinksObject getPagination() {
        return mPagination;
    }

    public void setPagination(PaginationWithLinksObject pagination) {
        this.mPagination = pagination;
    }
}
