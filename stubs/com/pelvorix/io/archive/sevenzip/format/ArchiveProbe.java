package com.pelvorix.io.archive.sevenzip.format;

/**
 * Stand-in for the 7-Zip plugin's archive probe. The plugin is not installed, so no archive is
 * recognised through it.
 */
public class ArchiveProbe {

    public ArchiveProbe(String path, String format, String password) {
    }

    public boolean isValid() {
        return false;
    }
}
