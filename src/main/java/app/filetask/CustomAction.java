/*
 * Action built from a "value" object that can open the link in "data" and then sends tracking for
 * the "tracking" keys to the "posts" targets. attach does nothing when given no context. Parceling
 * goes through the inherited writeConfig and readConfig.
 */
package app.filetask;

import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.util.StringUtils;

import android.os.Parcel;


import org.json.JSONException;
import org.json.JSONObject;

public class CustomAction extends Action
{

    public CustomAction()
    {
        valueJson = null;
        data = null;
        trackingKeys = null;
        // Opening is on by default. Only an explicit "should_open": false in the value object
        // turns it off.
        shouldOpen = true;
    }

    public CustomAction(Parcel parcel)
    {
        valueJson = null;
        data = null;
        trackingKeys = null;
        shouldOpen = true;
        readConfig(parcel);
    }

    @Override
    public String getTarget()
    {
        // Returns an empty string rather than null when the JSON carried no "data".
        return data != null ? data : "";
    }

    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        writeConfig(parcel);
    }

    public static final android.os.Parcelable.Creator<CustomAction> CREATOR = new android.os.Parcelable.Creator<CustomAction>() {

        @Override
        public CustomAction createFromParcel(Parcel parcel)
        {
            return new CustomAction(parcel);
        }

        @Override
        public CustomAction[] newArray(int i)
        {
            return new CustomAction[i];
        }

    }
;

    @Override
    public void attach(TrackingContext context)
    {
        if (context != null)
        {
            if (shouldOpen)
                openLink(isInApp(), context.getContext(), context.getReporter(), data, context.getConfig());
            // Tracking is sent whether or not the link was opened. Unlike the other actions, this
            // one does not release the context here.
            MacroResolver.sendTracking(context, trackingKeys, targets);
        }
    }

    @Override
    public boolean parse(JSONObject json) throws JSONException
    {
        // The base parse runs first. If it rejects the JSON, nothing below is read and fromJson
        // discards the action.
        if (!super.parse(json))
            return false;
        if (json.has("value"))
        {
            // getJSONObject throws JSONException when "value" is not an object. The exception
            // leaves parse, and fromJson logs it and returns null.
            valueJson = json.getJSONObject("value");
            if (valueJson.has("data"))
                data = valueJson.getString("data");
            if (valueJson.has("tracking"))
                trackingKeys = StringUtils.toStringArray(valueJson, "tracking");
            if (valueJson.has("should_open"))
                shouldOpen = valueJson.getBoolean("should_open");
        }
        if (json.has("posts"))
            targets = json.getJSONArray("posts");
        return true;
    }

    private JSONObject valueJson;
    private String data;
    private String trackingKeys[];
    private boolean shouldOpen;
}
