/*
 * Lets a caller decide whether a URL load is overridden.
 */
package com.torrobex.sdk;

public interface AdUrlLoadingListener
{
    boolean shouldOverrideUrlLoading(String url);
}
