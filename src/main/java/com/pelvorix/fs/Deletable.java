/*
 * Implemented by entries that can remove themselves, reporting success as a boolean.
 */
package com.pelvorix.fs;

public interface Deletable
{
	boolean delete ();
}
