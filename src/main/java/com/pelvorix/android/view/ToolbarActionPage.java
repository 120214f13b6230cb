package com.pelvorix.android.view;

/**
 * A page whose own job (send, cast, clean...) is also offered by the action of the path bar.
 */
public interface ToolbarActionPage {
    void performHeaderAction();
}
