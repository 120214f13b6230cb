package app.filetask;

/**
 * One step of a scan: it takes the files of its category into their table of the index.
 */
public abstract class ScanStep {

	/**
	 * The index table this step fills.
	 */
	protected abstract String getTable();

	/**
	 * Takes the file when it is of the step's category; true when taken.
	 */
	public boolean process(ScanRequest request) {
		if (request.getFile().isDirectory() || !getTable().equals(DatabaseHelper.tableOf(request.getFile().getName()))) {
			return false;
		}
		ScanManager.getInstance().addFile(getTable(), request.getFile());
		return true;
	}
}
