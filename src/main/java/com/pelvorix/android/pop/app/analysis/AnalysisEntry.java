package com.pelvorix.android.pop.app.analysis;

/**
 * One step of an analysis, listed on the analysis page while the scan runs.
 */
public class AnalysisEntry {
    public final int type;
    public final String title;
    public boolean done;

    public AnalysisEntry(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
