package app.filetask;

import com.elderix.sdk.model.actions.Action;

import android.os.Parcel;

/**
 * Fallback action for unknown or missing "action" values. Running it only releases the context.
 */
public class DefaultAction extends Action
{

    public DefaultAction()
    {
    }

    /**
     * Sets the inherited fields a, b and e directly.
     */
    public DefaultAction(String action, String target, boolean isDelayAndLimit)
    {
        this.action = action;
        this.target = target;
        repeatable = isDelayAndLimit;
    }

    public DefaultAction(Parcel parcel)
    {
        // Reads the parcel through inherited b(parcel); writing goes through inherited a(parcel).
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
        public DefaultAction[] newArray(int i)
        {
            return new DefaultAction[i];
        }

    }
;

    @Override
    public void attach(TrackingContext context)
    {
        context.release();
    }

}
