package com.pelvorix.android.pop.app.analysis;

import app.filetask.SceneEvent;

/**
 * The disk analysis' event: new files were found, the storage may be analysed.
 */
public class AnalysisNewFileEvent extends SceneEvent {
}
