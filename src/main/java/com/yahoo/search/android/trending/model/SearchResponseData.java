package com.yahoo.search.android.trending.model;

import java.util.ArrayList;

/**
 * The element type is not fixed; JsonResultParser fills the list with TrendingData, so callers
 * cast each element.
 */
public class SearchResponseData {
    private ArrayList<? extends Object> mDataList;
    private MetaData mMetaData;

    /**
     * Construct SearchResponseData object with meta data.
     *
     * @param m - metadata of the search results.
     * @param list - search result list.
     */
    public SearchResponseData(MetaData metaData, ArrayList<? extends Object> list) {
        mDataList = list;
        mMetaData = metaData;
    }

    /**
     * Construct SearchResponseData object
     *
     * @param list - search results.
     */
    public SearchResponseData(ArrayList<? extends Object> list) {
        // Metadata stays null here, so getMetaData callers must handle null.
        mMetaData = null;
        mDataList = list;
    }

    /**
     * Retrieves the meta data of the search results.
     *
     * @return meta data.
     */
    public MetaData getMetaData() {
        return mMetaData;
    }

    /**
     * Retrieves the list of objects of the search results.
     *
     * @return object list.
     */
    public ArrayList<? extends Object> getResponseList() {
        return mDataList;
    }

    /**
     * Set the meta data of SearchResponseData object
     *
     */
    public void setMetaData(MetaData metaData) {
        mMetaData = metaData;
    }

    public void setResponseList(ArrayList<? extends Object> list) {
        mDataList = list;
    }
}
