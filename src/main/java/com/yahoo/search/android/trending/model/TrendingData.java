/*
 * Holds one trending search term as a mutable value object. The constructor fixes the term and
 * category, and every other field is filled in afterwards through setters. JsonResultParser builds
 * one object per candidate and sets the link and score. It sets the info title and icon only when
 * the response carried them, so those two fields can stay null.
 */
package com.yahoo.search.android.trending.model;

public class TrendingData {
    private static final String TAG = "TrendingData";
    private static final int SEARCH_TRENDING = 5;
    private String mSearchTerm;
    private String mCategory;
    private String score;
    private String mSearchLink;
    private String mInfoTitle;
    private String mInfoIcon;
    private int mValidStatus;

    public TrendingData(String searchTerm, String category) {
        mSearchTerm = searchTerm;
        mCategory = category;
    }

    /**
     * Retrieves the category parameter of TrendingData object.
     *
     * @return mCategory
     */
    public String getCategory() {
        return mCategory;
    }

    public String getInfoIcon() {
        return mInfoIcon;
    }

    public String getInfoTitle() {
        return mInfoTitle;
    }

    /**
     * Score is kept as the string read from the JSON and is null when the candidate had no score
     * field.
     */
    public String getScore() {
        return score;
    }

    public String getSearchLink() {
        return mSearchLink;
    }

    /**
     * Retrieves the search term parameter of TrendingData object.
     *
     * @return mSearchTerm
     */
    public String getSearchTerm() {
        return mSearchTerm;
    }

    /**
     * Retrieves the valid status parameter of TrendingData object.
     *
     * @return mValidStatus
     */
    public int getValidStatus() {
        // This stays 0 until setValidStatus is called; the parser never sets it.
        return mValidStatus;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public void setInfoIcon(String infoIcon) {
        this.mInfoIcon = infoIcon;
    }

    public void setInfoTitle(String infoTitle) {
        this.mInfoTitle = infoTitle;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSearchLink(String searchLink) {
        this.mSearchLink = searchLink;
    }

    public void setSearchTerm(String search) {
        mSearchTerm = search;
    }

    public void setValidStatus(int keyStatus) {
        mValidStatus = keyStatus;
    }
}
