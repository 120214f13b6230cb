package com.pelvorix.android.pop.esclasses;

/**
 * Keys the app passes to the permission-manager service.
 */
public class PrefKeys {
   // Asks the service for every permission of a package.
   public static final String PERMISSION_QUERY = "query_all";
}
