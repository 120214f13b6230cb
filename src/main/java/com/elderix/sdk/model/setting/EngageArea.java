/*
 * Rectangle of x, y, width and height read from JSON; any missing key defaults to 0.
 */
package com.elderix.sdk.model.setting;

import org.json.JSONObject;

public class EngageArea {

    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    /**
     * Package-private, so only code in this package, such as SettingMap, builds areas.
     */
    static EngageArea fromJson(JSONObject obj) {
        EngageArea area = new EngageArea();

        area.x = obj.optInt("x", 0);
        area.y = obj.optInt("y", 0);
        area.width = obj.optInt("width", 0);
        area.height = obj.optInt("height", 0);

        return area;
    }

    public int getX () { return this.x; }
    public int getY () { return this.y; }
    public int getWidth () { return this.width; }
    public int getHeight () { return this.height; }

}
