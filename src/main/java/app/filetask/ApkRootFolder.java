package app.filetask;

import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.ParentEntry;
import com.pelvorix.fs.WrappedFileEntry;

public class ApkRootFolder extends WrappedFileEntry implements ParentEntry {

	public ApkRootFolder(FsEntry ref) {
		super(ref);
	}
	
	/**
	 * The scheme is returned together with its "://" separator.
	 */
	@Override
	protected String getScheme() {
		return "apk://";
	}
	

}
