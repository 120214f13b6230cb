package com.pelvorix.fs.util;

/**
 * An encrypted file could not be turned back; "Password is incorrect" for a wrong password.
 */
public class EncryptException extends Exception {

	public EncryptException(String message) {
		super(message);
	}
}
