package com.pelvorix.android.pop.app.log;

import java.io.Serializable;

/**
 * A choice of the new-file log's filters and reminders: a file type (textId names it) or an app
 * (packageName), with its label and whether it is checked.
 */
public class LogChooseFileTypeItem implements Serializable {
    public String textId;
    public String packageName;
    public String name;
    public boolean isChecked;
    private final int type;

    public LogChooseFileTypeItem(int type, String textId, String name) {
        this.type = type;
        this.textId = textId;
        this.name = name;
    }

    // The file type (FileTypeUtils); 0 for an app.
    public Integer getType() {
        return type;
    }
}
