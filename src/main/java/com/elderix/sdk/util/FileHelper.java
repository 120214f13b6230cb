/*
 * Static helpers that compare a file with a digest, write and read text, and delete directory
 * trees. The write and read helpers swallow or log errors and report failure through false or null
 * instead of throwing. The readers open a file only if it exists and return null when it does not.
 * After an exception they return whatever was read up to that point. Line terminators are dropped,
 * and readLinesJoined puts its delimiter after every line instead.
 */
package com.elderix.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileHelper {
    /**
     * True when the file exists and md5 is either null or equal to StorageManager.getFileMd5 for
     * the file. A null md5 means existence alone is enough.
     */
    public static boolean fileContentEquals(String filPath, String md5) {
        boolean result = false;
        File file = new File(filPath);
        if (file != null && file.exists()) {
            if (md5 != null) {
                // equals is case-sensitive, so md5 must use the same letter case and format that
                // getFileMd5 returns.
                String fileMd5 = StorageManager.getFileMd5(filPath);
                if (md5.equals(fileMd5)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    public static boolean appendText(String filePath, String text) {
        return writeText(filePath, text, true);
    }

    /**
     * With append true the text goes to the end of the file; otherwise the file is truncated.
     * FileWriter creates a missing file and uses the platform default charset. The result is true
     * only after write, flush and close all succeed.
     */
    public static boolean writeText(String filePath, String text, boolean append) {
        boolean result = false;
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(filePath, append));
            out.write(text);
            if (out != null) {
                out.flush();
                out.close();
            }
            result = true;
        } catch (Exception ex) {
            // ignore
        } finally {
            try {
                if (out != null) {
                    // A second close after the one in the try is harmless, because a closed
                    // BufferedWriter ignores further close calls.
                    out.close();
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        return result;
    }

    public static String readTextFileUtf8(String filePath) {
        return FileHelper.readText(filePath, "utf-8");
    }

    /**
     * Lines are joined with no separator, so "a\nb" reads as "ab". An empty file gives "". An
     * unknown charset name throws inside the try, which is logged and yields "".
     */
    public static String readText(String filePath, String charsetName) {
        StringBuilder filecontent = new StringBuilder("");
        InputStreamReader inputStrReader = null;
        BufferedReader bufReader = null;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                inputStrReader = new InputStreamReader(new FileInputStream(filePath), charsetName);
                bufReader = new BufferedReader(inputStrReader);
                while (true) {
                    String line = bufReader.readLine();
                    if (line != null) {
                        filecontent.append(line);
                    } else {
                        break;
                    }
                }
            } else {
                filecontent = null;
            }
        } catch (Exception ex) {
            // the content read so far is returned
            Logger.logException(ex);
        } finally {
            try {
                if (inputStrReader != null) {
                    inputStrReader.close();
                }

                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return filecontent != null ? filecontent.toString() : null;
    }

    /**
     * The delimiter follows every line, trailing one included: lines "a" and "b" with ", " give
     * "a, b, ". Errors are silent and keep the partial content.
     */
    public static String readLinesJoined(String filePath, String delimiter, String charsetName) {
        StringBuilder filecontent = new StringBuilder("");

        InputStreamReader inputStrReader = null;
        BufferedReader bufReader = null;

        try {
            File file = new File(filePath);
            if (file.exists()) {
                inputStrReader = new InputStreamReader(new FileInputStream(filePath), charsetName);
                bufReader = new BufferedReader(inputStrReader);
                while (true) {
                    String line = bufReader.readLine();
                    if (line != null) {
                        filecontent.append(line).append(delimiter);
                    } else {
                        break;
                    }
                }
            } else {
                filecontent = null;
            }
        } catch (Exception ex) {
            // the content read so far is returned
        } finally {
            try {
                if (inputStrReader != null) {
                    inputStrReader.close();
                }

                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        return filecontent != null ? filecontent.toString() : null;
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory. A null from
     * listFiles, as for a plain file, falls through to deleting the path itself. Delete results
     * are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            dir.delete();
            return;
        }

        for(File file : files) {
            if (file.isFile()) {
                file.delete();
            }
            else {
                deleteRecursively(file);
            }
        }

        dir.delete();
    }
}
