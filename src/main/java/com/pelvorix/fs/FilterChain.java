/*
 * A filter that combines other filters with a logical AND: accept stops at the first filter that
 * rejects, and an empty chain accepts every entry.
 */
package com.pelvorix.fs;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements Filter {
	
	private List<Filter> filters = new ArrayList<Filter>();
	
	public FilterChain(Filter filter) {
		// A null filter passed here is skipped, leaving the chain empty.
		if (filter != null) {
			filters.add(filter);
		}
	}
	
	/**
	 * Returns the filters for which clazz.isInstance is true, subclasses included, in chain order;
	 * a null class gives an empty list.
	 */
	public List<Filter> getFiltersOfType(Class clazz) {
		List<Filter> results = new ArrayList<Filter>();
		
		if (clazz == null)
			return results;
		
		for(int i=0;i < filters.size(); i++) {
			if (clazz.isInstance(filters.get(i))) {
				results.add(filters.get(i));
			}
		}
		return results;
	}
	
	public void add(Filter filter) {
		filters.add(filter);
	}
	
	public boolean accept(FsEntry file) {
		for (int i=0; i < filters.size(); i++) {
			if (!filters.get(i).accept(file))
				return false;
		}
		
		return true;
	}
}
