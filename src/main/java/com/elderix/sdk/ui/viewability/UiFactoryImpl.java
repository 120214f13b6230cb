package com.elderix.sdk.ui.viewability;

import android.content.Context;

import app.filetask.UiFactory;
import app.filetask.ViewableLayout;

/**
 * Lays ads into a ViewableLayout, which reports its visibility to the viewability trackers.
 */
public class UiFactoryImpl implements UiFactory {
    @Override
    public ViewableLayout createContainer(Context context) {
        return new ViewableLayout(context);
    }
}
