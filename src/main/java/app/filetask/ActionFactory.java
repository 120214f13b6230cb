/*
 * Builds Action objects in two ways. createDefaultAction turns an EventType's wire name into a
 * DefaultAction that uses the name as both action and target. fromJson reads the "action" field to
 * pick a subclass and hands it the whole JSON to parse. It returns null when parsing rejects the
 * input or throws.
 */
package app.filetask;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class ActionFactory
{

    public ActionFactory()
    {
    }

    public static Action createDefaultAction(EventType et, boolean isDelayAndLimit)
    {
        String eventName = EventType.toWireName(et);
        return new DefaultAction(eventName, eventName, isDelayAndLimit);
    }

    public static Action fromJson(boolean isDelayAndLimit, JSONObject json)
    {
        try
        {
            String actionType;
            Action action;

            // The match ignores case because of toUpperCase. A missing or unrecognized "action"
            // falls back to DefaultAction, so "install" selects InstallAction while "foo" gives a
            // DefaultAction.
            actionType = json.optString("action", "").toUpperCase();
            if (actionType.equals("REDIRECT"))
                action = new RedirectAction();
            else
            if (actionType.equals("INSTALL"))
                action = new InstallAction();
            else
            if (actionType.equals("TRACKING"))
                action = new OffsetTrackingAction();
            else
            if (actionType.equals("CUSTOM"))
                action = new CustomAction();
            else
                action = new DefaultAction();
            // A subclass parse that returns false, for example when the base parse rejects the
            // JSON, makes the factory return null rather than a half-filled action.
            if (action != null && !action.parse(json))
                action = null;
            return action;
        }
        catch (Exception e)
        {
            // Any exception is logged here, including a JSONException thrown by a subclass parse,
            // and the method then falls through to return null.
            Logger.logException(e);
        }
        return null;
    }
}
