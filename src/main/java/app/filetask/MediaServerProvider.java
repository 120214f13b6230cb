package app.filetask;

/**
 * The HTTP server that hands local files to a DLNA renderer, and the URL it serves a path under.
 */
public interface MediaServerProvider {

    String buildUrl(String host, String path);

    boolean startServer();
}
