/*
 * Action that only sends tracking. parse reads tag keys from "value", targets from "posts" and,
 * from the inherited option object, a "url_offset" list that is reordered by offset. attach passes
 * the tags and targets to MacroResolver.sendTracking.
 */
package app.filetask;

import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import android.os.Parcel;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffsetTrackingAction extends Action
{

    public OffsetTrackingAction()
    {
    }

    public OffsetTrackingAction(Parcel parcel)
    {
        readConfig(parcel);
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

    public static final android.os.Parcelable.Creator<OffsetTrackingAction> CREATOR = new android.os.Parcelable.Creator<OffsetTrackingAction>() {

        @Override
        public OffsetTrackingAction createFromParcel(Parcel parcel)
        {
            return new OffsetTrackingAction(parcel);
        }

        @Override
        public OffsetTrackingAction[] newArray(int i)
        {
            return new OffsetTrackingAction[i];
        }

    }
;

    /**
     * Copies the objects into a list, sorts them by their "offset" and copies them back in order.
     * A missing offset reads as 0. Collections.sort is stable, so offsets [30, 10, 30] become [10,
     * 30, 30] with the two 30s in their input order.
     */
    private JSONArray sortByOffset(JSONArray array)
    {
        JSONArray na = new JSONArray();
        try
        {
            List<JSONObject> JObjList = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++)
                JObjList.add(array.getJSONObject(i));

            Collections.sort(JObjList, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject p1, JSONObject p2)
                {
                    long p1Offset = p1.optLong("offset");
                    long p2Offset = p2.optLong("offset");

                    // Comparing explicitly rather than subtracting avoids overflow when the two
                    // long offsets are cast to int.
                    if (p1Offset < p2Offset)
                        return -1;
                    if (p1Offset == p2Offset)
                        return 0;
                    return 1;
                }
            });
            for (int n = 0; n < array.length(); n++)
                na.put(JObjList.get(n));

        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return na;
    }

    @Override
    public void attach(TrackingContext context)
    {
        MacroResolver.sendTracking(context, tags, targets);
    }

    @Override
    public boolean parse(JSONObject json) throws JSONException
    {
        if (!super.parse(json))
            return false;
        if (json.has("value"))
            tags = StringUtils.toStringArray(json, "value");
        if (json.has("posts"))
            targets = json.getJSONArray("posts");
        // The offsets come from the inherited option object, not from json. The sorted list
        // replaces the inherited items field.
        if (option.has("url_offset"))
            items = sortByOffset(option.getJSONArray("url_offset"));
        return true;
    }
}
