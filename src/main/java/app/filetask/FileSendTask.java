/*
 * Sends one queued tracking request stored in a file, retrying up to the configured count and
 * deleting the file once it is settled. The shared trackingMap, guarded by scanTask.lock, marks
 * files in flight. This lets only one task send a file at a time even when overlapping scans list
 * it twice.
 */
package app.filetask;

import com.elderix.sdk.util.FileHelper;
import com.elderix.sdk.util.Logger;

import java.io.File;

import org.json.JSONObject;

class FileSendTask implements Runnable {
    final ScanTask scanTask;
    private File f = null;

    FileSendTask(ScanTask scanTask, File file) {
        this.scanTask = scanTask;
        f = file;
    }

    @Override
    public void run() {
        // The claim is made under the lock. A file already in flight, or deleted since the scan
        // listed it, is skipped without touching the map.
        synchronized (scanTask.lock) {
            try {
                if (scanTask.trackingMap.containsKey(f.getAbsolutePath())) {
                    return;
                } else if (!f.exists()) {
                    return;
                } else {
                    scanTask.trackingMap.put(f.getAbsolutePath(), Boolean.valueOf(true));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {
            int j;
            // The file holds either "url" or "method\turl[\tjson]"
            String[] s = FileHelper.readLinesJoined(f.getAbsolutePath(), "", "UTF-8").split("\t");
            String method = "GET";
            String url = s[0];
            JSONObject json = null;
            if (s.length > 1) {
                method = s[0];
                url = s[1];
                if (s.length > 2) {
                    json = new JSONObject(s[2]);
                }
            }

            scanTask.requester.setReadTimeout(scanTask.context.getTimeoutMillis());
            j = scanTask.context.getRetryCount();
            // The loop runs getRetryCount times: with a count of 3, j takes the values 2, 1 and 0.
            // A count of 0 or less sends nothing and leaves the file for a later scan.
            while (--j >= 0) {
                // Going offline stops the attempts without deleting the file, so a later scan can
                // send it.
                if (!scanTask.context.isAllowed()) {
                    return;
                }

                boolean success;
                String u = url;
                // Failure on the last attempt (j == 0) deletes the file. The loop then ends, so
                // the request is dropped after every attempt has failed.
                if (!(success = MacroResolver.sendRequest(method, scanTask.requester, u, json)) && j == 0) {
                    f.delete();
                    continue;
                }
                if (success) {
                    f.delete();       // 成功的情況下我們也刪除
                    return;
                }

                try {
                    // Failed attempts are spaced 5 seconds apart. On interrupt the flag is
                    // restored and the file is kept.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // This runs on every exit after the claim, including the offline return. It frees the
            // path so a later scan can claim the file again.
            synchronized (scanTask.lock) {
                scanTask.trackingMap.remove(f.getAbsolutePath());
            }
        }
    }
}
