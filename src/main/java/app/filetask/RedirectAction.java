/*
 * Action that opens the link named by its "value" and then releases the tracking context.
 * Parceling uses the inherited config read and write.
 */
package app.filetask;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectAction extends com.elderix.sdk.model.actions.Action
{

    public RedirectAction()
    {
    }

    public RedirectAction(Parcel parcel)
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

    public static final android.os.Parcelable.Creator<RedirectAction> CREATOR = new android.os.Parcelable.Creator<RedirectAction>() {

        @Override
        public RedirectAction createFromParcel(Parcel parcel)
        {
            return new RedirectAction(parcel);
        }

        @Override
        public RedirectAction[] newArray(int size)
        {
            return new RedirectAction[size];
        }

    }
;

    @Override
    public void attach(TrackingContext context)
    {
        openLink(isInApp(), context.getContext(), context.getReporter(), target, context.getConfig());
        // Release must follow openLink, which takes the context's config and reporter. Releasing
        // first would drop them.
        context.release();
    }

    @Override
    public boolean parse(JSONObject json) throws JSONException
    {
        if (!super.parse(json))
            return false;
        if (json.has("value"))
            target = json.optString("value");
        return true;
    }
}
