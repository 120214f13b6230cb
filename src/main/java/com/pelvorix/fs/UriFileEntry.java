/*
 * Wraps a content Uri, using its string form as both path and display path. fromUri asks the
 * ContentResolver for the display name, size and MIME type, and returns null when the query gives
 * no cursor, no row, or throws. Reading and deleting go through the application's ContentResolver.
 */
package com.pelvorix.fs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriFileEntry extends BaseFileEntry implements Deletable, StreamSource
{
	private Uri uri;
	private String mimeType;
	/**
	 * Column order fixes the indices read in fromUri: 0 is the display name, 1 is the size.
	 */
	private static final String[] projection = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

	private UriFileEntry(Uri uri, String name, String mimeType, long size)
	{
		super(uri.toString());

		this.uri = uri;
		this.name = name;
		this.mimeType = mimeType;
		this.size = size;
	}

	public static UriFileEntry fromUri(ContentResolver cr, Uri uri)
	{
		Cursor cursor = null;
		try
		{
			cursor = cr.query(uri, projection, null, null, null);

			if (cursor == null)
			{
				return null;
			}

			// Only the first row is read.
			if (cursor.moveToFirst())
			{
				String name = cursor.getString(0);
				long size = cursor.getLong(1);
				String mimeType = cr.getType(uri);
				return new UriFileEntry(uri, name, mimeType, size);
			}
		}

		catch (Exception e)
		{
			// the uri cannot be queried; treat it as missing
		}

		finally
		{
			// Runs on every exit, including the early null return and a caught exception.
			SizeFormatter.closeQuietly(cursor);
		}

		return null;
	}

	@Override
	public InputStream openInputStream() throws FileNotFoundException
	{
		return FexApplication.getInstance().getContentResolver().openInputStream(uri);
	}

	@Override
	public boolean delete ()
	{
		int count = FexApplication.getInstance().getContentResolver().delete(uri, null, null);

		// True only when exactly one row was deleted; zero or several give false.
		if (count == 1)
		{
			return true;
		}

		return false;
	}
}
