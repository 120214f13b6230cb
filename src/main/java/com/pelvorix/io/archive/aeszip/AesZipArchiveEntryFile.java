package com.pelvorix.io.archive.aeszip;

import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.AesZipEntry;

/**
 * An entry of a zip archive read by AesZipEngine.
 */
public class AesZipArchiveEntryFile extends ArchiveEntryFile {

	private final AesZipEntry entry;

	public AesZipArchiveEntryFile(AesZipEntry entry) {
		super(stripSlash(entry.getName()), entry.isDirectory(), entry.getSize(), entry.getTime(), entry.isEncrypted());
		this.entry = entry;
	}

	private static String stripSlash(String name) {
		return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
	}

	public AesZipEntry getArchiveEntry() {
		return entry;
	}
}
