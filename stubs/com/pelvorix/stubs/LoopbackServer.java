/*
 * Stand-in for the servers the app and its modules talk to (the ad SDK's config, geo, ad and event
 * servers; remote config, trending search, theme downloads), which are not rebuilt. It is a small
 * HTTP server on this machine: GET returns the file at the request's path under a folder (for a
 * folder, its file "index"), POST is accepted and recorded, anything else is 404. The folder is
 * named by the setting "loopback.root" (a system property) unless given; a run or test points the
 * code's base URLs at getBaseUrl().
 */
package com.pelvorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class LoopbackServer {

    /**
     * A POST the server took: its path (with query) and body.
     */
    public static class Post {
        public final String path;
        public final String body;

        Post(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final File root;
    private final HttpServer server;
    private final List<Post> posts = new ArrayList<Post>();
    private final List<String> requests = new ArrayList<String>();

    /**
     * Serves the folder the setting "loopback.root" names.
     */
    public LoopbackServer() throws IOException {
        this(new File(System.getProperty("loopback.root", ".")));
    }

    public LoopbackServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /**
     * "http://127.0.0.1:<port>", without a trailing slash.
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public synchronized List<Post> getPosts() {
        return new ArrayList<Post>(posts);
    }

    /**
     * Every request so far, as "METHOD path?query".
     */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            synchronized (this) {
                requests.add(method + " " + exchange.getRequestURI());
            }
            if ("POST".equals(method)) {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                synchronized (this) {
                    posts.add(new Post(exchange.getRequestURI().toString(), body));
                }
                respond(exchange, 200, "{}".getBytes("UTF-8"));
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isDirectory()) {
                file = new File(file, "index");
            }
            boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath());
            if ("GET".equals(method) && inside && file.isFile()) {
                InputStream in = new FileInputStream(file);
                try {
                    respond(exchange, 200, readAll(in));
                } finally {
                    in.close();
                }
            } else {
                respond(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
