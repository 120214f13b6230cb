package com.pelvorix.android.pop.app.filetransfer.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server for files: a root that is a file is served for every request (the app's own package,
 * offered by QR code), a root that is a folder serves the files under it by path. Byte ranges are
 * honoured so that players can seek.
 */
public class HttpFileServer extends NanoHTTPD {

   private final File root;

   public HttpFileServer(String rootPath, int port) {
      super(port);
      this.root = new File(rootPath);
   }

   @Override
   public Response serve(IHTTPSession session) {
      File file = this.root.isFile() ? this.root : new File(this.root, session.getUri());
      if (!file.isFile() || !file.canRead() || (file != this.root && !isUnderRoot(file))) {
         return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
      }
      try {
         return serveFile(file, session.getHeaders().get("range"));
      } catch (IOException e) {
         return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
      }
   }

   private boolean isUnderRoot(File file) {
      try {
         String base = this.root.getCanonicalPath();
         if (!base.endsWith(File.separator)) {
            base += File.separator;
         }
         return file.getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }

   private Response serveFile(File file, String range) throws IOException {
      String mime = getMimeTypeForFile(file.getName());
      long length = file.length();
      long start = 0;
      long end = length - 1;
      if (range != null && range.startsWith("bytes=")) {
         String[] bounds = range.substring(6).split("-", 2);
         try {
            if (bounds[0].isEmpty()) {
               start = Math.max(0, length - Long.parseLong(bounds[1]));
            } else {
               start = Long.parseLong(bounds[0]);
               if (bounds.length > 1 && !bounds[1].isEmpty()) {
                  end = Math.min(end, Long.parseLong(bounds[1]));
               }
            }
         } catch (NumberFormatException e) {
            start = 0;
         }
         if (start > end) {
            Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            response.addHeader("Content-Range", "bytes */" + length);
            return response;
         }
      }
      InputStream in = new FileInputStream(file);
      in.skip(start);
      boolean partial = start > 0 || end < length - 1;
      Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mime,
            in, end - start + 1);
      response.addHeader("Accept-Ranges", "bytes");
      if (partial) {
         response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
      }
      return response;
   }
}
