/*
 * Gson model of a pagination block: totals, page size, current page and total pages, plus a list
 * of Links under the links key shared with the object form.
 */
package com.alrorex.android.navigation.chat.model.GetMessagesResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pagination block whose "links" value is an array. MetaTypeAdapter turns it into a
 * PaginationWithLinksObject; counts missing from the JSON stay -1.
 */
public class PaginationWithLinksArray {

    /**
     * The fields are boxed Integers. An explicit JSON null sets one to null rather than -1, so
     * unboxing it can throw.
     */
    @SerializedName("total")
    @Expose
    private Integer mTotal = -1;

    @SerializedName("count")
    @Expose
    private Integer mCount = -1;

    @SerializedName("per_page")
    @Expose
    private Integer mPerPage = -1;

    @SerializedName("current_page")
    @Expose
    private Integer mCurrentPage = -1;

    @SerializedName("total_pages")
    @Expose
    private Integer mTotalPages = -1;

    /**
     * The key comes from PaginationWithLinksObject, so both shapes read the same JSON name.
     */
    @SerializedName(PaginationWithLinksObject.FIELD_LINKS)
    @Expose
    private List<Links> mLinks = null;

    public List<Links> getLinks() {
        return mLinks;
    }

    public Integer getTotal() {
        return mTotal;
    }

    public Integer getCount() {
        return mCount;
    }

    public Integer getPerPage() {
        return mPerPage;
    }

    public Integer getCurrentPage() {
        return mCurrentPage;
    }

    public Integer getTotalPages() {
        return mTotalPages;
    }
}
