package app.filetask;

/**
 * A server's answer: the HTTP status and the body text.
 */
public class HttpResponse2 {
	public final int code;
	public final String body;

	public HttpResponse2(int code, String body) {
		this.code = code;
		this.body = body;
	}
}
