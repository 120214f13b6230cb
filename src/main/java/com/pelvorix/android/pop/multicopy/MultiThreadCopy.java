package com.pelvorix.android.pop.multicopy;

import java.io.File;

/**
 * A copy in several threads at once: its parts are written into a file beside the target, which
 * takes the target's name once every part is in.
 */
public class MultiThreadCopy {

    public static File getTempFile(String targetPath) {
        return new File(targetPath + ".mtcopy");
    }
}
