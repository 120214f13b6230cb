/*
 * Implemented by entries whose content can be opened as an InputStream; opening may throw
 * IOException.
 */
package com.pelvorix.fs;

import java.io.IOException;
import java.io.InputStream;

public interface StreamSource
{
	InputStream openInputStream () throws IOException;
}
