package app.filetask;

/**
 * A saved search term; type tells the kinds of entries apart in the list (0 a term typed by the
 * user).
 */
public class SearchRecord {

	private final String content;
	private final int type;

	public SearchRecord(String content, int type) {
		this.content = content;
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
