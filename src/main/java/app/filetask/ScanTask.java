/*
 * Lists the pending tracking files, using the shared lock, and submits one FileSendTask per file
 * to the context's executor. The lock, trackingMap and requester are package fields so those tasks
 * share the same claim map and HTTP client.
 */
package app.filetask;

import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class ScanTask implements Runnable
{
    ScanTask(TrackingContext context, Object lock, ConcurrentHashMap trackingMap, HttpRequester requester)
    {
        this.context = context;
        this.lock = lock;
        this.trackingMap = trackingMap;
        this.requester = requester;
    }

    @Override
    public void run()
    {
        try
        {
            List fileList = MacroResolver.listTrackingFiles(context.getTrackingDir(), lock, context.getFilePrefix());
            // A null listing ends the scan with nothing submitted.
            if (fileList == null)
                return;
            File f;
            // The submit sits in the loop's update part, so each file fetched in the body is
            // submitted right after it is read. An empty list submits nothing.
            for (Iterator iterator = fileList.iterator(); iterator.hasNext(); context.getExecutor().submit(new FileSendTask(this, f)))
                f = (File)iterator.next();

        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    final TrackingContext context;
    final Object lock;
    final ConcurrentHashMap trackingMap;
    final HttpRequester requester;
}
