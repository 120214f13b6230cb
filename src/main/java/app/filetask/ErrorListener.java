package app.filetask;

import org.json.JSONObject;

/**
 * Told of a MediaEngine playback error; extra holds the player's codes ("what", "extra"). Returns
 * true when handled; false lets the engine end playback.
 */
public interface ErrorListener {
    boolean onError(MediaEngine engine, JSONObject extra);
}
