package app.filetask;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FTP servers by ftp://user:password@host:port/path URLs. Listings and file operations share one
 * logged-in client per server; each transfer gets a client of its own, which its stream logs out
 * when closed.
 */
public class FtpClients {

	/**
	 * A client whose connection failed during a transfer; it is not used again.
	 */
	public static class ResumableFtpClient extends FTPClient {
		public boolean broken = false;
	}

	private static FtpClients instance;

	private final Map<String, ResumableFtpClient> clients = new HashMap<String, ResumableFtpClient>();

	public static synchronized FtpClients getInstance() {
		if (instance == null) {
			instance = new FtpClients();
		}
		return instance;
	}

	private static String serverKey(URI uri) {
		return uri.getRawUserInfo() + "@" + uri.getHost() + ":" + uri.getPort();
	}

	private static String remotePath(URI uri) {
		String path = uri.getPath();
		return path == null || path.length() == 0 ? "/" : path;
	}

	private static URI toUri(String url) {
		try {
			return new URI(url.replace(" ", "%20"));
		} catch (Exception e) {
			throw new FileSystemException(e);
		}
	}

	private static ResumableFtpClient connect(URI uri) throws IOException {
		ResumableFtpClient client = new ResumableFtpClient();
		client.connect(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 21);
		String user = "anonymous";
		String password = "";
		if (uri.getUserInfo() != null) {
			String[] parts = uri.getUserInfo().split(":", 2);
			user = parts[0];
			password = parts.length > 1 ? parts[1] : "";
		}
		if (!client.login(user, password)) {
			client.disconnect();
			throw new IOException("login failed: " + client.getReplyString());
		}
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client;
	}

	// Whether the server still answers on the client's connection; it may have closed it while idle.
	private static boolean answers(ResumableFtpClient client) {
		try {
			return client.sendNoOp();
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized ResumableFtpClient client(URI uri) throws IOException {
		String key = serverKey(uri);
		ResumableFtpClient client = clients.get(key);
		if (client == null || client.broken || !client.isConnected() || !answers(client)) {
			client = connect(uri);
			clients.put(key, client);
		}
		return client;
	}

	public List<FsEntry> listFiles(String path) {
		URI uri = toUri(path);
		try {
			FTPFile[] files;
			synchronized (this) {
				files = client(uri).listFiles(remotePath(uri));
			}
			List<FsEntry> result = new ArrayList<FsEntry>();
			String base = path.endsWith("/") ? path : path + "/";
			for (FTPFile file : files) {
				if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
					continue;
				}
				result.add(new FtpFileEntry(file, base + file.getName(), file.getName().startsWith(".") ? file.getName() : null));
			}
			return result;
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	/**
	 * The entry at path from its folder's listing, or null when there is none.
	 */
	public FsEntry getFileObject(String path) {
		URI uri = toUri(path);
		String remote = remotePath(uri);
		String trimmed = remote.endsWith("/") && remote.length() > 1 ? remote.substring(0, remote.length() - 1) : remote;
		if ("/".equals(trimmed)) {
			FTPFile root = new FTPFile();
			root.setName("/");
			root.setType(FTPFile.DIRECTORY_TYPE);
			return new FtpFileEntry(root, path, null);
		}
		String name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
		String parent = path.substring(0, path.lastIndexOf(name, path.length() - 1));
		for (FsEntry entry : listFiles(parent)) {
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public boolean isDirectory(String path) {
		URI uri = toUri(path);
		try {
			synchronized (this) {
				ResumableFtpClient client = client(uri);
				String current = client.printWorkingDirectory();
				boolean dir = client.changeWorkingDirectory(remotePath(uri));
				client.changeWorkingDirectory(current);
				return dir;
			}
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public InputStream openInputStream(String path, long offset) throws IOException {
		URI uri = toUri(path);
		ResumableFtpClient client = connect(uri);
		client.setRestartOffset(offset);
		InputStream in = client.retrieveFileStream(remotePath(uri));
		if (in == null) {
			client.disconnect();
			throw new IOException(client.getReplyString());
		}
		return new FtpStream(in, client);
	}

	public OutputStream openOutputStream(String path) throws IOException {
		URI uri = toUri(path);
		ResumableFtpClient client = connect(uri);
		OutputStream out = client.storeFileStream(remotePath(uri));
		if (out == null) {
			client.disconnect();
			throw new IOException(client.getReplyString());
		}
		return new UploadStream(out, client);
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public boolean delete(String path) {
		try {
			if (isDirectory(path)) {
				for (FsEntry child : listFiles(path)) {
					delete(child.getPath());
				}
				synchronized (this) {
					return client(toUri(path)).removeDirectory(remotePath(toUri(path)));
				}
			}
			synchronized (this) {
				return client(toUri(path)).deleteFile(remotePath(toUri(path)));
			}
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public boolean mkdirs(String path) {
		URI uri = toUri(path);
		try {
			synchronized (this) {
				ResumableFtpClient client = client(uri);
				StringBuilder dir = new StringBuilder();
				for (String name : remotePath(uri).split("/")) {
					if (name.length() > 0) {
						dir.append('/').append(name);
						client.makeDirectory(dir.toString());
					}
				}
				String current = client.printWorkingDirectory();
				boolean made = client.changeWorkingDirectory(remotePath(uri));
				client.changeWorkingDirectory(current);
				return made;
			}
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public boolean rename(String from, String to) {
		try {
			synchronized (this) {
				return client(toUri(from)).rename(remotePath(toUri(from)), remotePath(toUri(to)));
			}
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public synchronized void closeAll() {
		for (ResumableFtpClient client : clients.values()) {
			try {
				client.logout();
				client.disconnect();
			} catch (IOException e) {
			}
		}
		clients.clear();
	}

	/**
	 * Upload data; closing it completes the transfer and logs out.
	 */
	private static class UploadStream extends FilterOutputStream {
		private final ResumableFtpClient client;

		UploadStream(OutputStream out, ResumableFtpClient client) {
			super(out);
			this.client = client;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			super.close();
			try {
				if (!client.completePendingCommand()) {
					throw new IOException(client.getReplyString());
				}
				client.logout();
			} finally {
				client.disconnect();
			}
		}
	}
}
