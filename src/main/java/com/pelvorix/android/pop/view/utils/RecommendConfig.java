package com.pelvorix.android.pop.view.utils;

import android.text.TextUtils;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.BaseConfig;
import app.filetask.ConfigLoader;

public class RecommendConfig extends AdManager {

  private RecommendResponse data;

  public RecommendConfig() {
    super(AdSlot.OPEN_RECOMMEND, true);
  }

  public static RecommendConfig getInstance() {
    // The cast assumes the config registered for OPEN_RECOMMEND is a RecommendConfig; any other
    // type throws ClassCastException.
    return (RecommendConfig) MessageBoxManager.getInstance().getAdManager(AdSlot.OPEN_RECOMMEND);
  }

  @Override
  protected BaseConfig parseConfig(String adStr, int version, boolean isFromNet) {
    BaseConfig baseConfig = null;
    if (!TextUtils.isEmpty(adStr)) {
      ConfigLoader loader = new ConfigLoader(new RecommendResponse());
      try {
        loader.parse(adStr);
      } catch (Exception e) {
        onError(e);
      }
      // When the string is empty or yields no config, data keeps its previous value and null is
      // returned.
      if (loader.config != null) {
        data = (RecommendResponse) loader.config;
        baseConfig = loader.config;
      }
    }
    return baseConfig;
  }

  public RecommendResponse getData() {
    return data;
  }
}
