/*
 * Provides a MediaServerProvider that runs one HttpMediaServer on fixed port 8191 and builds URLs
 * that point at it. startServer returns true at once if a server already exists. If construction
 * throws IOException, the field stays null, so a later call tries again.
 */
package app.filetask;

import java.io.IOException;

/**
 * The type Default media server provider.
 * <p>
 * DefaultMediaServerProvider
 */
public class DefaultMediaServerProvider implements MediaServerProvider {

    private HttpMediaServer server;

    @Override
    public String buildUrl(String host, String path) {
        StringBuilder url = new StringBuilder();
        url.append("http://").append(host).append(":").append(getPort());
        // Inserts a slash when the path lacks one, so "a.mp4" is appended after the port as
        // "/a.mp4".
        if (path.startsWith("/")) {
            url.append(path);
        } else {
            url.append("/").append(path);
        }
        return url.toString();
    }

    @Override
    public boolean startServer() {
        if (server != null) {
            return true;
        }
        try {
            server = new HttpMediaServer(getPort());
            DlnaLog.info("MediaServer", "Started Http Server on port " + getPort());
            return true;
        } catch (IOException localIOException) {
            DlnaLog.error("Couldn't start server:\n" + localIOException);
        }
        return false;
    }

    public int getPort() {
        return 8191;
    }

}
