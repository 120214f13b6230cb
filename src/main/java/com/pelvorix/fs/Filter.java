/*
 * A single-method predicate over FsEntry, plus a shared acceptAll instance that accepts every
 * entry.
 */
package com.pelvorix.fs;

public interface Filter 
{
	class AcceptAll implements Filter
	{
		@Override
		public boolean accept(FsEntry file)
		{
			return true;
		}
	}

	boolean accept(FsEntry file);
	Filter acceptAll = new AcceptAll();
}
