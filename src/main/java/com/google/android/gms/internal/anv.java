/*
 * Contract for turning a list of strings into another list of strings.
 */
package com.google.android.gms.internal;

import java.util.List;

public interface anv {
    List<String> a(List<String> list);
}
