/*
 * Holds a label together with its count in two public, mutable fields.
 */
package com.pelvorix.android.util;

class LabelCount
{
	public int count;
	public String label;
	
	public LabelCount(String label, int count)
	{
		this.label = label;
		this.count = count;
	}
}
