package app.filetask;

import com.pelvorix.android.pop.FexApplication;

/**
 * The base URL under which this phone serves files to a cast receiver: the media server that also
 * serves DLNA renderers, started on first use.
 */
public class CastUrlProvider {

    private static final DefaultMediaServerProvider server = new DefaultMediaServerProvider();

    public static String getServer() {
        server.startServer();
        NetworkHelper.refreshNetwork(FexApplication.getInstance(), false);
        return server.buildUrl(NetworkHelper.getLocalIp(), "/");
    }
}
