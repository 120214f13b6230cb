package app.filetask;

import java.io.File;
import java.util.List;

/**
 * Scans folder trees into the file index with the full set of steps.
 */
public class PathScanner {

	public interface Callback {
		void onStart();

		void onFinish();
	}

	private final Callback callback;

	public PathScanner(Callback callback) {
		this.callback = callback;
	}

	public void scan(List<String> roots) {
		callback.onStart();
		try {
			ScannerBase scanner = ScannerFactory.getInstance().create(false);
			for (String root : roots) {
				scanner.scan(new File(root));
			}
		} finally {
			callback.onFinish();
		}
	}
}
