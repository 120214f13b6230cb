/*
 * Wraps a Task as a file entry so it can be listed like a file. The task is kept in a field and
 * also in the extras under "task", and the name is the task JSON's "title". getPath and
 * getDisplayPath both give a FileTask's save path when it is non-empty, otherwise the JSON
 * "target", otherwise an empty string.
 */
package app.filetask;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.BaseFileEntry;

class TaskFileObject extends BaseFileEntry {
    private Task task = null;
    
    public TaskFileObject(Task originTask) {
        super();
        task = originTask;
        this.putExtra("task", originTask);
    }
    
    @Override
    public String getPath() {
        return getDisplayPath();
    }

    @Override
    public String getName() {
        String name = task.getJson().optString("title");
        if (name == null) {
            name = "";
        }
        return name;
    }
    
    @Override
    public String getDisplayPath() {
        String displayPath;
        if (task instanceof FileTask) {
            displayPath = ((FileTask) task).getSavePath();
            if (StringUtils.isNotEmpty(displayPath)) {
                return displayPath;
            }
        }
        
        displayPath = task.getJson().optString("target");
        if (StringUtils.isEmpty(displayPath)) {
            displayPath = "";
        }
        return displayPath;
    }
}
