package com.pelvorix.android.pop.app.analysis;

/**
 * The in-app scene (a notification, a dialog) that asked for an analysis; handed on with it.
 */
public class AnalysisScene {
}
