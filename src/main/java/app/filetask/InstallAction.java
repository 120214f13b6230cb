package app.filetask;

import android.os.Parcel;

import com.elderix.sdk.util.q;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallAction extends com.elderix.sdk.model.actions.c
{

    public InstallAction()
    {
        isHttpUrl = false;
    }

    public InstallAction(Parcel parcel)
    {
        isHttpUrl = false;
        b(parcel);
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
    public void a(TrackingContext context)
    {
        if (isHttpUrl)
            a(c(), context.getContext(), context.getReporter(), b, context.getConfig());
        else
            a(c(), context.getContext(), context.getReporter(), String.format("market://details?id=%s", new Object[] {
                b
            }), context.getConfig());
        // Released only after opening, because the call reads the context, reporter and config.
        context.release();
    }

    @Override
    public boolean a(JSONObject json) throws JSONException
    {
        if (!super.a(json))
            return false;
        if (json.has("value"))
        {
            b = json.getString("value");
            if (!q.b(b))
                isHttpUrl = b.indexOf("http://") != -1;
        }
        return true;
    }

    private boolean isHttpUrl;
}
