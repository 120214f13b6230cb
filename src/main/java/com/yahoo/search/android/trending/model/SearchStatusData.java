package com.yahoo.search.android.trending.model;

/**
 * The "status" and "desc" of a search response. Status 0 means the response is valid.
 */
public class SearchStatusData {

    public enum SearchStatusEnum {
        VALID,
        INVALID
    }

    private final int mStatus;
    private final String mDescription;

    public SearchStatusData(int status, String description) {
        mStatus = status;
        mDescription = description;
    }

    public SearchStatusEnum getValidStatus() {
        return mStatus == 0 ? SearchStatusEnum.VALID : SearchStatusEnum.INVALID;
    }
}
