/*
 * Contract that turns a tag name and a JSON object into a resulting JSON object.
 */
package com.elderix.json;

import org.json.JSONObject;

public interface JsonProcessor {
	JSONObject process(String tagName, JSONObject data);
}
