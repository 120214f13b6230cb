package com.pelvorix.android.util;

/**
 * Character sets the names inside archives are read in, the default first.
 */
public class ArchiveCharsets {

    public static final String[] CHARSETS = {"UTF-8", "GBK", "Big5", "Shift_JIS", "EUC-KR", "windows-1252"};
}
