package com.pelvorix.android.pop.app.log;

import app.filetask.SceneEvent;

/**
 * The file log found new files of no known app (the log's landing page).
 */
public class LogLandingUnknownEvent extends SceneEvent {
}
