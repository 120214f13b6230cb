package com.pelvorix.android.ui.topclassify;

/**
 * Marks a category whose rows keep a padding above them.
 */
public interface PaddedClassify {
}
