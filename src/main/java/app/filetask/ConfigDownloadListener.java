/*
 * Handles a finished config download. A temp file that exists and is not empty replaces the target
 * file; that file is then read as text and passed to RemoteConfigUpdater.applyConfig. In the
 * finally block the target is deleted whether or not reading or applying fails. A missing or empty
 * temp file is simply deleted. On a download error the failure key is reported to
 * RemoteConfigUpdater.notifyLoaded with null content.
 */
package app.filetask;

import com.pelvorix.android.util.HttpDownloader;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;

final class ConfigDownloadListener implements HttpDownloader.DownloadListener {
    final String failureKey;

    final String tempPath;

    final String targetPath;

    ConfigDownloadListener(final String failureKey, final String tempPath, final String targetPath) {
        this.failureKey = failureKey;
        this.tempPath = tempPath;
        this.targetPath = targetPath;
    }

    @Override
    public void downloadCompleted(final Object token) {
        final File tempFile = new File(this.tempPath);
        // Each break leaves this labeled block, so the final temp delete runs only when the temp
        // file was missing or empty.
        process:
        {
            if (tempFile.exists() && tempFile.length() > 0L) {
                final File file = new File(this.targetPath);
                // The old target is deleted first because File.renameTo may fail on some platforms
                // when the destination exists.
                file.delete();
                tempFile.renameTo(file);
                try {
                    final String content = SizeFormatter.readText(file);
                    if (content != null) {
                        RemoteConfigUpdater.applyConfig(content);
                    }
                    break process;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break process;
                } finally {
                    file.delete();
                }
            }
            tempFile.delete();
        }
    }

    @Override
    public void downloadError(final Object token, final Throwable t) {
        // With a null key nothing is notified.
        if (this.failureKey != null) {
            RemoteConfigUpdater.notifyLoaded(this.failureKey, null);
        }
    }

    @Override
    public void downloadProgress(final Object token, final long total, final long current) {
    }

    @Override
    public void downloadStarted(final Object token) {
    }
}
