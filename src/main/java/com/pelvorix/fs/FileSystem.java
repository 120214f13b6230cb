package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A source of entries by path: whether a path can be reached or is left out, single entries,
 * streams, and the entries under a root.
 */
public interface FileSystem {

	boolean isAccessible(String path);

	boolean isExcluded(String path);

	FsEntry getFile(String path);

	OutputStream openOutputStream(String path, boolean append);

	InputStream openInput(String path);

	OutputStream openOutput(String path, TypedMap params);

	List<FsEntry> loadFiles(FsEntry root, Filter filter, TypedMap arguments);
}
