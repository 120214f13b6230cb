package app.filetask;

import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.File;

/**
 * A file of the LAN transfer's history as the send page lists it: the record's time, device and
 * direction, a folder's child count, and whether it is selected (told to the page's listener).
 */
public class SendFileItem extends LocalFileItem {
    public boolean directory;
    public int childCount;
    public long time;
    public String deviceName;
    public int direction;
    public FileSendView.SelectionListener selectionListener;
    public boolean selected;

    public SendFileItem(File file) {
        super(file);
    }

    public String getAbsolutePath() {
        return getPath();
    }

    public FileType getFileType() {
        return getType();
    }
}
