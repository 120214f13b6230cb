package app.filetask;

import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.util.StringUtils;

import android.os.Parcel;


import org.json.JSONException;
import org.json.JSONObject;

public class InstallAction extends Action
{

    public InstallAction()
    {
        isHttpUrl = false;
    }

    public InstallAction(Parcel parcel)
    {
        isHttpUrl = false;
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

    public static final android.os.Parcelable.Creator<InstallAction> CREATOR = new android.os.Parcelable.Creator<InstallAction>() {

        @Override
        public InstallAction createFromParcel(Parcel parcel)
        {
            return new InstallAction(parcel);
        }

        @Override
        public InstallAction[] newArray(int i)
        {
            return new InstallAction[i];
        }

    }
;

    @Override
    public void attach(TrackingContext context)
    {
        if (isHttpUrl)
            openLink(isInApp(), context.getContext(), context.getReporter(), target, context.getConfig());
        else
            openLink(isInApp(), context.getContext(), context.getReporter(), String.format("market://details?id=%s", new Object[] {
                target
            }), context.getConfig());
        // Release comes after openLink, which still reads the context's config and reporter.
        context.release();
    }

    @Override
    public boolean parse(JSONObject json) throws JSONException
    {
        if (!super.parse(json))
            return false;
        if (json.has("value"))
        {
            target = json.getString("value");
            if (!StringUtils.isEmpty(target))
                isHttpUrl = target.indexOf("http://") != -1 || target.indexOf("https://") != -1;
        }
        return true;
    }

    private boolean isHttpUrl;
}
