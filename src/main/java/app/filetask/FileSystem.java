/*
 * Declares the operations a storage backend offers on string paths: queries, directory creation,
 * delete, rename and copy, filtered listing, and streams for reading, writing and reading from an
 * offset, plus applying options and closing.
 */
package app.filetask;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileProperties;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileSystem {
	
	boolean exists(String path);
	boolean isDirectory(String path);
	boolean isHidden(String path);
	
	long getLength(String path);
	
	boolean canWrite(String path);
	boolean makeDirectory(String path);
	
	boolean delete(String path);
	boolean rename(String path, String newPath);
	boolean copy(String utilsEntryPath, String dest);
	
	FileProperties getFileStatus(String path);
	FsEntry getFileInfo(String path);
	List<FsEntry> listFiles(String path, Filter filter);
	
	InputStream openInputStream(String path);
	OutputStream openOutputStream(String path);
	/**
	 * Reading starts offset bytes into the file rather than at its beginning.
	 */
	InputStream openStreamAt(String path, long offset);
	
	void updateFileInfo(String path, FsEntry info);
	
	void close();
	
	public void applyOptions(TypedMap options);
}
