package com.pelvorix.android.ui.floatingwindows;

import app.filetask.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewConfig extends BaseConfig {

    private String style;

    private String defaultStyle() {
        return "01";
    }

    @Override
    public void parseJson(JSONObject bitObj) throws JSONException {
        super.parseJson(bitObj);
        // Without a style key the field keeps its earlier value, so reset must run
        // first to get "01".
        if (bitObj.has("style")) {
            style = bitObj.optString("style", defaultStyle());
        }
    }

    public String getStyle() {
        return style;
    }

    @Override
    public void reset() {
        style = defaultStyle();
    }
}
