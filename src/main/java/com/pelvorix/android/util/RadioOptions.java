package com.pelvorix.android.util;

/**
 * The keys of the sort choices, in the order of R.array.radio_options; "none" keeps the order
 * the files come in.
 */
class RadioOptions {
	static final String[] values = {"none", "name", "size", "date", "type"};
}
