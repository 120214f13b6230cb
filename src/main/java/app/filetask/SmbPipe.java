package app.filetask;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2FileId;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.messages.SMB2IoctlRequest;
import com.hierynomus.mssmb2.messages.SMB2IoctlResponse;
import com.hierynomus.mssmb2.messages.SMB2ReadRequest;
import com.hierynomus.mssmb2.messages.SMB2ReadResponse;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.Share;
import com.hierynomus.smbj.transport.TransportException;

import com.pelvorix.fs.FileSystemException;

import java.io.IOException;
import java.util.EnumSet;

/**
 * The IPC$ share of an SMB2 server, whose named pipe srvsvc carries DCE/RPC calls.
 */
public class SmbPipe {

	/**
	 * An open named pipe.
	 */
	public static class PipeHandle {
		final SMB2FileId fileId;

		PipeHandle(SMB2FileId fileId) {
			this.fileId = fileId;
		}
	}

	private final Share share;
	private final SmbRequests requests;

	SmbPipe(Share share, Session session) {
		this.share = share;
		this.requests = new SmbRequests(share, session);
	}

	public PipeHandle open() throws TransportException {
		return new PipeHandle(share.open("srvsvc",
				AccessMask.GENERIC_READ.getValue() | AccessMask.GENERIC_WRITE.getValue(),
				EnumSet.noneOf(FileAttributes.class), EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ, SMB2ShareAccess.FILE_SHARE_WRITE),
				SMB2CreateDisposition.FILE_OPEN, EnumSet.noneOf(SMB2CreateOptions.class)));
	}

	/**
	 * Sends bytes and returns the pipe's answer in one round trip.
	 */
	public byte[] transact(PipeHandle handle, byte[] data) {
		SMB2IoctlResponse response = requests.send(new SMB2IoctlRequest(requests.dialect(), requests.sessionId(),
				requests.treeId(), SMB2IoctlRequest.ControlCode.FSCTL_PIPE_TRANSCEIVE, handle.fileId, data, true));
		return response.getOutputBuffer();
	}

	public void write(PipeHandle handle, byte[] data, int offset, int length) {
		try {
			new SmbOpenFile(handle.fileId, requests).write(data, offset, length, 0);
		} catch (IOException e) {
			throw new FileSystemException(e);
		}
	}

	public byte[] read(PipeHandle handle) {
		SMB2ReadResponse response = requests.send(new SMB2ReadRequest(requests.dialect(), handle.fileId,
				requests.sessionId(), requests.treeId(), 0, 4280));
		return response.getData();
	}

	public void closeHandle(PipeHandle handle) {
		if (handle != null) {
			try {
				share.close(handle.fileId);
			} catch (TransportException e) {
			}
		}
	}

	public void close() {
		try {
			share.close();
		} catch (Exception e) {
		}
	}
}
