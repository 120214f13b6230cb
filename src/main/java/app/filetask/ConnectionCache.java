package app.filetask;

import java.util.HashMap;
import java.util.Map;

/**
 * The SMB2 sessions that SmbFileSystem keeps open, one per server and login.
 */
public class ConnectionCache {

	static final Map<String, SmbTree> sessions = new HashMap<String, SmbTree>();

	/**
	 * Logs off and forgets every session.
	 */
	public static void clear() {
		synchronized (SmbFileSystem.class) {
			for (SmbTree tree : sessions.values()) {
				tree.close();
			}
			sessions.clear();
		}
	}
}
