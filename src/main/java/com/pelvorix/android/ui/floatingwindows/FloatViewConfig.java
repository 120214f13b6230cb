package com.pelvorix.android.ui.floatingwindows;

import app.filetask.BaseConfig;

import org.json.JSONObject;

public class FloatViewConfig extends BaseConfig {

    private String style;

    private String defaultStyle() {
        return "01";
    }

    @Override
    public void parse(JSONObject bitObj) {
        super.parse(bitObj);
        // Without a style key the field keeps its earlier value, so setDefaultValues must run
        // first to get "01".
        if (bitObj.has("style")) {
            style = bitObj.optString("style", defaultStyle());
        }
    }

    public String getStyle() {
        return style;
    }

    @Override
    public void setDefaultValues() {
        style = defaultStyle();
    }
}
