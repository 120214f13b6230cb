package com.pelvorix.fs.impl.media;

/**
 * The media store refused a row for a file.
 */
public class MediaStoreInsertException extends Exception {

	public MediaStoreInsertException(String message, Throwable cause) {
		super(message, cause);
	}
}
