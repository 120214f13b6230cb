/*
 * Adds a search_keyword flag to BaseConfig; reset sets it to false, and optBoolean also yields
 * false when the key is missing.
 */
package app.filetask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordConfig extends BaseConfig {
    public boolean searchKeyword;

    @Override
    public void reset() {
        super.reset();
        this.searchKeyword = false;
    }

    @Override
    public void parseJson(final JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        searchKeyword = jsonObject.optBoolean("search_keyword");
    }
}
