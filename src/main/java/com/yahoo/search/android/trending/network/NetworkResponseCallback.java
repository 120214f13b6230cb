package com.yahoo.search.android.trending.network;

import com.yahoo.search.android.trending.model.SearchResponseData;

/**
 * Receives the outcome of a request. A response built by JsonResultParser holds TrendingData items
 * and null metadata.
 */
public interface NetworkResponseCallback {
    /**
     * On Network response this method will be called
     *
     * @param compositeResponse - Composite response wrapped in SearchResponseData
     */
    void onResponseReady(SearchResponseData compositeResponse);

    /**
     * On network failure this method will be called
     *
     * @param errorCode - Error Code which identifies the failure
     * @param description - Description of the error
     */
    void onResponseError(int errorCode, String description);
}
