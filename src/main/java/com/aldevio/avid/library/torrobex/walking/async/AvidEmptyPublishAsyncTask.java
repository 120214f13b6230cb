/*
 * Builds a native-view-state command from the captured state and timestamp, then hands it to each
 * registered session whose id is in the given id set through the empty-state publish call. It
 * never compares against a previous state, so a command is produced on every run.
 */
package com.aldevio.avid.library.torrobex.walking.async;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;
import com.aldevio.avid.library.torrobex.session.internal.InternalAvidAdSession;
import com.aldevio.avid.library.torrobex.utils.AvidCommand;
import com.aldevio.avid.library.torrobex.utils.AvidJSONUtil;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class AvidEmptyPublishAsyncTask extends AbstractAvidPublishAsyncTask {
    public AvidEmptyPublishAsyncTask(AvidAsyncTask.StateProvider paramStateProvider, AvidAdSessionRegistry paramAvidAdSessionRegistry, HashSet<String> paramHashSet, JSONObject paramJSONObject, double paramDouble) {
        super(paramStateProvider, paramAvidAdSessionRegistry, paramHashSet, paramJSONObject, paramDouble);
    }

    protected String doInBackground(Object[] paramArrayOfObject) {
        // The command wraps the JSON tree of the current state, stamped with this task's
        // timestamp.
        return AvidCommand.setNativeViewState(AvidJSONUtil.getTreeJSONObject(this.state, this.timestamp).toString());
    }

    protected void onPostExecute(String paramString) {
        Iterator<InternalAvidAdSession> iter = adSessionRegistry.getInternalAvidAdSessions().iterator();
        InternalAvidAdSession internalAvidAdSession;
        while(iter.hasNext()) {
            internalAvidAdSession = iter.next();
            // Sessions outside the id set are skipped, so an empty id set reaches no session.
            if (this.sessionIds.contains(internalAvidAdSession.getAvidAdSessionId())) {
                internalAvidAdSession.publishEmptyNativeViewStateCommand(paramString, this.timestamp);
            }
        }
        // The parent's post-execute handling runs only after every matching session has been given
        // the command.
        super.onPostExecute(paramString);
    }
}
