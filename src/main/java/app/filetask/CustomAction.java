package app.filetask;

import android.os.Parcel;

import com.elderix.sdk.util.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens data when should_open is set, which is the default, then sends tracking. Unlike Redirect
 * and Install, it never releases the context.
 */
public class CustomAction extends com.elderix.sdk.model.actions.c
{

    public CustomAction()
    {
        valueJson = null;
        data = null;
        trackingKeys = null;
        shouldOpen = true;
    }

    public CustomAction(Parcel parcel)
    {
        valueJson = null;
        data = null;
        trackingKeys = null;
        shouldOpen = true;
        b(parcel);
    }

    @Override
    public String a()
    {
        // Returns "" instead of null when no data was given.
        return data != null ? data : "";
    }

    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        a(parcel);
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
    public void a(TrackingContext context)
    {
        // A null context makes this a no-op.
        if (context != null)
        {
            if (shouldOpen)
                a(c(), context.getContext(), context.getReporter(), data, context.getConfig());
            MacroResolver.sendTracking(context, trackingKeys, f);
        }
    }

    @Override
    public boolean a(JSONObject json) throws JSONException
    {
        // Own fields are read only after the inherited parse accepts the JSON. A "value" that is
        // not an object throws, so fromJson returns null. Missing keys keep the defaults.
        if (!super.a(json))
            return false;
        if (json.has("value"))
        {
            valueJson = json.getJSONObject("value");
            if (valueJson.has("data"))
                data = valueJson.getString("data");
            if (valueJson.has("tracking"))
                trackingKeys = q.a(valueJson, "tracking");
            if (valueJson.has("should_open"))
                shouldOpen = valueJson.getBoolean("should_open");
        }
        if (json.has("posts"))
            f = json.getJSONArray("posts");
        return true;
    }

    private JSONObject valueJson;
    private String data;
    private String trackingKeys[];
    private boolean shouldOpen;
}
