package com.pelvorix.fs;

/**
 * An entry that the entries of a listing belong to, such as a virtual root.
 */
public interface ParentEntry extends FsEntry {
}
