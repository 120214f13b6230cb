package com.pelvorix.android.util;

/**
 * Mutable pair of a label and its count, with public fields.
 */
class LabelCount
{
	public int count;
	public String label;
	
	public LabelCount(String paramString, int paramInt)
	{
		this.label = paramString;
		this.count = paramInt;
	}
}
