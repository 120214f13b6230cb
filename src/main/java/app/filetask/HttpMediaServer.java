package app.filetask;

import com.pelvorix.android.pop.app.filetransfer.server.HttpFileServer;

import java.io.IOException;

/**
 * Serves local files to DLNA renderers under their absolute path; running from construction.
 */
public class HttpMediaServer extends HttpFileServer {

    public HttpMediaServer(int port) throws IOException {
        super("/", port);
        start();
    }
}
