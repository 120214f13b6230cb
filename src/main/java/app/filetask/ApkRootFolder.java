package app.filetask;

import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.WrappedFileEntry;

public class ApkRootFolder extends WrappedFileEntry {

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
