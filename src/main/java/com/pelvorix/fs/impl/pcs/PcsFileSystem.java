package com.pelvorix.fs.impl.pcs;

/**
 * Plain stand-in for the vendor cloud's sign-in: its sign-in service is not part of this build, so
 * it names no sign-in page and a sign-in through it fails.
 */
public class PcsFileSystem {

    // The cloud's OAuth page for the provider named in the query, or null without a sign-in service.
    public static String getOAuthUrl(String query) {
        return null;
    }

    public static String getNormalLoginUrl() {
        return null;
    }

    // The cloud's short form of a link, or null without its link service.
    public static String shortenLink(String link) {
        return null;
    }
}
