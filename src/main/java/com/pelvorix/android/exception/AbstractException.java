package com.pelvorix.android.exception;

/**
 * Base of the app's unchecked failures that carry a cause.
 */
public abstract class AbstractException extends RuntimeException {

	public AbstractException(String message) {
		super(message);
	}

	public AbstractException(String message, Throwable cause) {
		super(message, cause);
	}

	public AbstractException(Throwable cause) {
		super(cause);
	}
}
