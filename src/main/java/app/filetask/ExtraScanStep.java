package app.filetask;

/**
 * Everything the other steps leave: encrypted files into the encrypt table, the rest into generic.
 */
public class ExtraScanStep extends ScanStep {
	@Override
	protected String getTable() {
		return "generic";
	}

	@Override
	public boolean process(ScanRequest request) {
		if (request.getFile().isDirectory()) {
			return false;
		}
		ScanManager.getInstance().addFile(DatabaseHelper.tableOf(request.getFile().getName()), request.getFile());
		return true;
	}
}
