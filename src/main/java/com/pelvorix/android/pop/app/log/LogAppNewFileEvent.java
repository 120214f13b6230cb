package com.pelvorix.android.pop.app.log;

import app.filetask.SceneEvent;

/**
 * The file log found new files of an app it follows.
 */
public class LogAppNewFileEvent extends SceneEvent {
}
