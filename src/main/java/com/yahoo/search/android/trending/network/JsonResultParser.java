/*
 * Turns raw JSON response strings into model objects. parseSearchStatusData reads a status object
 * and returns null when the input is null, lacks a status field or is malformed. parseTrendingData
 * reads the shared info block and the data.candidates array into TrendingData items, wrapped in a
 * SearchResponseData without metadata. The two methods parse independently and share no state. The
 * status parser swallows JSON errors, while the trending parser lets a malformed top level
 * propagate but skips bad candidates.
 */
package com.yahoo.search.android.trending.network;

import android.util.Log;

import com.yahoo.search.android.trending.BuildConfig;
import com.yahoo.search.android.trending.model.SearchResponseData;
import com.yahoo.search.android.trending.model.SearchStatusData;
import com.yahoo.search.android.trending.model.TrendingData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultParser {
    public static final String TAG = JsonResultParser.class.getSimpleName();

    /**
     * Returns null for null input, a missing status field or malformed JSON. Otherwise it returns
     * a SearchStatusData built from the integer status and the desc text, which optString turns
     * into an empty string when absent.
     */
    public static SearchStatusData parseSearchStatusData(String jsonData) {
        SearchStatusData searchStatus = null;
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                /* Check for error */
                if (!jsonObject.has("status")) {
                    return searchStatus;
                }
                // getInt throws when status is not a number, which lands in the catch below and
                // yields null rather than a partial object.
                searchStatus = new SearchStatusData(jsonObject.getInt("status"),
                        jsonObject.optString("desc"));

                if (searchStatus.getValidStatus() == SearchStatusData.SearchStatusEnum.VALID) {
                    if (jsonObject.has("sparq")) {
                        JSONObject sparq = jsonObject.getJSONObject("sparq");
                        String appId = sparq.optString("appid");
                        String appIdKey = sparq.optString("appid_key");

                        if (jsonObject.has("boss")) {
                            JSONObject boss = jsonObject.getJSONObject("boss");
                            appId = boss.optString("appid");
                            appIdKey = boss.optString("appid_key");
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
        }
        return searchStatus;
    }

    /**
     * Takes the Syndication Search JSON response and parse it into
     * SearchResponseData, such as TrendingData
     *
     * @param jsonData - JSON response for search request.
     * @return - SearchResponseData or null if the response has no candidates
     * @throws JSONException if the response is not a valid JSON object
     */
    public static SearchResponseData parseTrendingData(String jsonData) throws JSONException {
        if (jsonData != null) {
            ArrayList<TrendingData> trendingList = new ArrayList<TrendingData>();
            // A malformed top-level document throws here and is not caught, so callers must handle
            // JSONException themselves.
            JSONObject jsonObject = new JSONObject(jsonData);

            // Empty strings mean absent: the info setters below are skipped, leaving those
            // TrendingData fields null.
            String trendingInfoTitle = "";
            String trendingInfoIcon = "";
            if (jsonObject.has("info")) {
                JSONObject jsonResponseObj = jsonObject.getJSONObject("info");
                if (jsonResponseObj.has("title")) {
                    trendingInfoTitle = jsonResponseObj.getString("title");
                }
                if (jsonResponseObj.has("icon")) {
                    trendingInfoIcon = jsonResponseObj.getString("icon");
                }
            }

            if (jsonObject.has("data")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj.has("candidates")) {
                    JSONArray jsonArray = dataObj.getJSONArray("candidates");
                    // An empty candidates array still reaches the return below and gives a
                    // SearchResponseData with an empty list, whereas a missing data or candidates
                    // key returns null.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A candidate without searchLink or categories gets an empty string.
                        String searchLink = "";
                        String category = "";
                        // This call sits outside the inner try, so an array element that is not an
                        // object ends the whole parse with a JSONException instead of being
                        // skipped.
                        JSONObject json = jsonArray.getJSONObject(i);
                        try {
                            // A candidate without searchTerm throws here and is dropped by the
                            // catch. For candidates [{"searchTerm":"a"},{"score":"3"}] the list
                            // ends up holding one item.
                            String searchTerm = json.getString("searchTerm");
                            String score = null;
                            if (json.has("score")) {
                                score = json.getString("score");
                            }
                            if (json.has("categories")) {
                                JSONArray categories = json.getJSONArray("categories");
                                if (categories != null && categories.length() > 0) {
                                    // Only the first category is kept; an empty array leaves it
                                    // empty.
                                    category = categories.getString(0);
                                }
                            }
                            if (json.has("searchLink")) {
                                searchLink = json.getString("searchLink");
                            }
                            if (BuildConfig.DEBUG_MODE) {
                                Log.v("Trending Data", " sTerm: " + searchTerm + " category: " + category);
                            }
                            TrendingData data = new TrendingData(searchTerm, category);
                            data.setSearchLink(searchLink);
                            data.setScore(score);
                            if (!trendingInfoTitle.isEmpty()) {
                                data.setInfoTitle(trendingInfoTitle);
                            }

                            if (!trendingInfoIcon.isEmpty()) {
                                data.setInfoIcon(trendingInfoIcon);
                            }

                            trendingList.add(data);
                        } catch (JSONException e) {
                            Log.e("Trending Data", "Exception parsing JSON ");
                        }
                    }
                    // No MetaData is parsed from this response, so the result always carries null
                    // metadata.
                    return new SearchResponseData(null, trendingList);
                }
            }
            return null;
        }
        return null;
    }
}
