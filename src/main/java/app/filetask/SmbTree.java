package app.filetask;

import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.Share;

/**
 * A logged-in SMB2 session on one server; its shares open by name, disk shares as FileHandle and
 * IPC$ as SmbPipe.
 */
public class SmbTree {

	private final Session session;

	public SmbTree(Session session) {
		this.session = session;
	}

	public Connection getConnection() {
		return session.getConnection();
	}

	public Object connectShare(String name) {
		Share share = session.connectShare(name);
		if (share instanceof DiskShare) {
			return new FileHandle((DiskShare) share, session);
		}
		return new SmbPipe(share, session);
	}

	public void close() {
		try {
			session.logoff();
		} catch (Exception e) {
		}
	}
}
