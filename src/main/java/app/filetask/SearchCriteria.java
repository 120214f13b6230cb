package app.filetask;

/**
 * Bounds of a search condition.
 */
public class SearchCriteria {

	/**
	 * A range whose bounds are -1 while unset.
	 */
	public static class Range {
		public long min = -1;
		public long max = -1;
	}
}
