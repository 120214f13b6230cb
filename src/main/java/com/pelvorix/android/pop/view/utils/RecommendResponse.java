package com.pelvorix.android.pop.view.utils;

import android.text.TextUtils;

import app.filetask.BaseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendResponse extends BaseConfig {

  public List<RecommendGroup> groups;

  @Override
  public void parseJson(JSONObject obj) throws JSONException {
    super.parseJson(obj);
    try {
      // Reset before parsing, so a missing "recommData" leaves an empty list, and an error partway
      // keeps only the groups added so far.
      groups = new ArrayList<>();
      JSONArray array = obj.getJSONArray("recommData");
      for (int i = 0; i < array.length(); i++) {
        RecommendGroup group = new RecommendGroup();
        JSONObject itemObj = array.getJSONObject(i);

        // Only JSONException is caught, so each entry needs "file", "recommends" and each item a
        // "title" object.
        JSONObject fileObj = itemObj.getJSONObject("file");
        // optInt gives 0 when "strategy" is absent, which isStrategyOne treats as not one.
        group.strategy = fileObj.optInt("strategy");
        group.ext = fileObj.optString("ext");
        group.items = new ArrayList<>();

        JSONArray itemArray = itemObj.getJSONArray("recommends");
        for (int j = 0; j < itemArray.length(); j++) {
          RecommendItem item = new RecommendItem();
          JSONObject jsonObject = itemArray.getJSONObject(j);
          item.type = jsonObject.optString("type");
          item.packageName = jsonObject.optString("package");
          item.iconUrl = jsonObject.optString("icon");
          item.downloadUrl = jsonObject.optString("downloadUrl");
          item.appId = jsonObject.optString("appId");

          JSONObject titleObj = jsonObject.getJSONObject("title");
          // Both keys are always stored, as "" when absent from the JSON.
          item.titles.put("cn", titleObj.optString("cn"));
          item.titles.put("en", titleObj.optString("en"));

          group.items.add(item);
        }

        groups.add(group);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static class RecommendGroup {

    public int strategy;
    public String ext;
    public List<RecommendItem> items;

    public boolean isStrategyOne() {
      return strategy == 1;
    }
  }

  public static class RecommendItem {

    public boolean visible;
    public String packageName;
    public String type;
    public String iconUrl;
    public String downloadUrl;
    public String appId;
    public Map<String, String> titles = new HashMap<>();

    // Falls back to the English title when the language's title is missing or empty
    public String getTitle(String language) {
      String title = titles.get(language);
      return TextUtils.isEmpty(title) ? titles.get("en") : title;
    }
  }
}
