package app.filetask;

import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.WrappedFileEntry;

import java.io.File;

public class PicFile extends WrappedFileEntry {
    public PicFile(FsEntry picItem) {
        super(picItem);
    }

    public PicFile(File file) {
        super(file);
    }

    @Override
    protected String getScheme() {
        return "pic://";
    }
}
