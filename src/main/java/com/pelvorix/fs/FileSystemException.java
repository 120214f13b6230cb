package com.pelvorix.fs;

/**
 * Failure of a file system operation; unchecked, so listings and lookups need not declare it.
 */
public class FileSystemException extends RuntimeException {

	public FileSystemException() {
	}

	public FileSystemException(String message) {
		super(message);
	}

	public FileSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileSystemException(Throwable cause) {
		super(cause);
	}
}
