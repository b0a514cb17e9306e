/*
 * Models the pagination block of a paged response for Gson: item and page counts plus one Links
 * object. Every number starts at -1, so a key missing from the JSON leaves -1 rather than null.
 * MetaTypeAdapter builds one either by direct parsing or by copying from the array form of the
 * block.
 */
package com.alrorex.android.navigation.chat.model.GetMessagesResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaginationWithLinksObject
{
    /**
     * Key shared with MetaTypeAdapter, which checks the JSON type found under it before choosing a
     * parse path.
     */
    public static final String FIELD_LINKS = "links";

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
     * Stays null when links is absent; MetaTypeAdapter fills it with the first element when links
     * arrives as an array.
     */
    @SerializedName(FIELD_LINKS)
    @Expose
    private Links mLinks = null;

    public Links getLinks()
    {
        return mLinks;
    }

    public void setLinks(Links links)
    {
        this.mLinks = links;
    }

    public Integer getTotal()
    {
        return mTotal;
    }

    public void setTotal(Integer total)
    {
        this.mTotal = total;
    }

    public Integer getCount()
    {
        return mCount;
    }

    public void setCount(Integer count)
    {
        this.mCount = count;
    }

    public Integer getPerPage()
    {
        return mPerPage;
    }

    public void setPerPage(Integer perPage)
    {
        this.mPerPage = perPage;
    }

    public Integer getCurrentPage()
    {
        return mCurrentPage;
    }

    public void setCurrentPage(Integer currentPage)
    {
        this.mCurrentPage = currentPage;
    }

    public Integer getTotalPages()
    {
        return mTotalPages;
    }

    public void setTotalPages(Integer totalPages)
    {
        this.mTotalPages = totalPages;
    }
}
