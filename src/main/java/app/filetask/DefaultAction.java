/*
 * Fallback action that carries only the inherited action, target and repeatable fields. The
 * factory uses it for event defaults and for any JSON type it does not recognize. Attaching it
 * only releases the tracking context.
 */
package app.filetask;

import android.os.Parcel;

public class DefaultAction extends com.elderix.sdk.model.actions.Action
{

    public DefaultAction()
    {
    }

    /**
     * Sets the inherited fields action, target and repeatable directly.
     */
    public DefaultAction(String action, String target, boolean isDelayAndLimit)
    {
        this.action = action;
        this.target = target;
        repeatable = isDelayAndLimit;
    }

    public DefaultAction(Parcel parcel)
    {
        // Reads the parcel through inherited readConfig; writing goes through inherited writeConfig.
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

    public static final android.os.Parcelable.Creator<DefaultAction> CREATOR = new android.os.Parcelable.Creator<DefaultAction>() {

        @Override
        public DefaultAction createFromParcel(Parcel parcel)
        {
            return new DefaultAction(parcel);
        }

        @Override
        public DefaultAction[] newArray(int size)
        {
            return new DefaultAction[size];
        }

    }
;

    @Override
    public void attach(TrackingContext context)
    {
        // release drops the context's host and clears its config, so the context cannot serve
        // further lookups afterwards.
        context.release();
    }

}
