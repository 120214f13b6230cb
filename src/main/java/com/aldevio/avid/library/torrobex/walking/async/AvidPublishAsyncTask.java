/*
 * Publishes a native-view-state command to the sessions named in the id set, but only when the
 * captured state differs from the previous one held by the state provider. doInBackground compares
 * and records the state and returns null when nothing changed. onPostExecute skips delivery for a
 * null or empty result and otherwise pushes the command through injectCommand.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import android.text.TextUtils;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.utils.AvidJSONUtil;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class AvidPublishAsyncTask extends AbstractAvidPublishAsyncTask {
    public AvidPublishAsyncTask(AvidAsyncTask.StateProvider paramStateProvider, AvidAdSessionRegistry paramAvidAdSessionRegistry, HashSet<String> paramHashSet, JSONObject paramJSONObject, double paramDouble) {
        super(paramStateProvider, paramAvidAdSessionRegistry, paramHashSet, paramJSONObject, paramDouble);
    }

    private void injectCommand(String paramString)
    {
        Iterator<InternalAvidAdSession> iter = this.adSessionRegistry.getInternalAvidAdSessions().iterator();

        while (true)
        {
            if (!iter.hasNext())
                    return;
            InternalAvidAdSession localInternalAvidAdSession = iter.next();
            // Only sessions whose id is in the id set get the command, each with the same
            // timestamp.
            if (this.sessionIds.contains(localInternalAvidAdSession.getAvidAdSessionId()))
                    localInternalAvidAdSession.publishNativeViewStateCommand(paramString, this.timestamp);
        }
    }

    protected String doInBackground(Object[] paramArrayOfObject) {
        // Equal states yield null, which onPostExecute treats as nothing to publish.
        if (AvidJSONUtil.equalStates(this.state, this.stateProvider.getPreviousState()))
                return null;
        // The state is recorded before the command is built, so the next run compares against this
        // one.
        this.stateProvider.setPreviousState(this.state);

        return AvidCommand.setNativeViewState(AvidJSONUtil.getTreeJSONObject(this.state, this.timestamp).toString());
    }

    protected void onPostExecute(String paramString) {
        // TextUtils.isEmpty is true for both null and "", so an unchanged state sends nothing.
        if (!TextUtils.isEmpty(paramString))
                injectCommand(paramString);
        super.onPostExecute(paramString);
    }
}
