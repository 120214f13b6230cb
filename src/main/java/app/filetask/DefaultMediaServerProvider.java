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
    public String buildUrl(String paramString1, String paramString2) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("http://").append(paramString1).append(":").append(getPort());
        if (paramString2.startsWith("/")) {
            localStringBuilder.append(paramString2);
        } else {
            localStringBuilder.append("/").append(paramString2);
        }
        return localStringBuilder.toString();
    }

    @Override
    public boolean startServer() {
        // Repeated calls return true once running. On IOException, server stays null, so a later
        // call tries again.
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
        // The same port DlnaPlayer.buildUrl falls back to when no provider is set.
        return 8191;
    }

}
