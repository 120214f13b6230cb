package com.pelvorix.fs;

/**
 * The target of a rename or create exists already.
 */
public class FileExistException extends FileSystemException {

	public FileExistException(String path) {
		super(path);
	}
}
