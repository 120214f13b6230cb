package com.aldevio.avid.library.torrobex.weakreference;

/**
 * Stand-in for the viewability library's weak holder of a view that receives its commands.
 */
public class AvidView<T> extends ObjectWrapper<T> {
    public AvidView(T view) {
        super(view);
    }
}
