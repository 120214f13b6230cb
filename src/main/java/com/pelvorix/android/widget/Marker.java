/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.pelvorix.android.widget;

interface Marker {}
