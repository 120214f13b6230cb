package app.filetask;

/**
 * A server's answer: the HTTP status and the body text.
 */
public class FormPostResponse {
	public final int code;
	public final String body;

	public FormPostResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
