package app.filetask;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2FileId;
import com.hierynomus.mssmb2.messages.SMB2ReadRequest;
import com.hierynomus.mssmb2.messages.SMB2ReadResponse;
import com.hierynomus.mssmb2.messages.SMB2WriteRequest;
import com.hierynomus.mssmb2.messages.SMB2WriteResponse;
import com.hierynomus.smbj.io.ByteChunkProvider;
import com.hierynomus.smbj.transport.TransportException;

import java.io.IOException;

/**
 * An open file of an SMB2 share, read and written at an offset.
 */
public class SmbOpenFile {

	private final SMB2FileId fileId;
	private final SmbRequests requests;

	SmbOpenFile(SMB2FileId fileId, SmbRequests requests) {
		this.fileId = fileId;
		this.requests = requests;
	}

	/**
	 * Reads up to count bytes at offset into buffer; -1 at the end of the file.
	 */
	public int read(long offset, byte[] buffer, int start, int count) throws IOException {
		int max = Math.min(count, requests.session.getConnection().getNegotiatedProtocol().getMaxReadSize());
		SMB2ReadResponse response = requests.send(new SMB2ReadRequest(requests.dialect(), fileId, requests.sessionId(),
				requests.treeId(), offset, max), NtStatus.STATUS_END_OF_FILE);
		if (response.getHeader().getStatus() == NtStatus.STATUS_END_OF_FILE) {
			return -1;
		}
		byte[] data = response.getData();
		System.arraycopy(data, 0, buffer, start, data.length);
		return data.length;
	}

	/**
	 * Writes count bytes of buffer at position and returns how many were written.
	 */
	public int write(byte[] buffer, int start, int count, long position) throws IOException {
		int written = 0;
		int max = requests.session.getConnection().getNegotiatedProtocol().getMaxWriteSize();
		while (written < count) {
			int size = Math.min(count - written, max);
			SMB2WriteResponse response = requests.send(new SMB2WriteRequest(requests.dialect(), fileId,
					requests.sessionId(), requests.treeId(), new Chunk(buffer, start + written, size, position + written), size));
			written += (int) response.getBytesWritten();
		}
		return written;
	}

	public void close() throws TransportException {
		requests.share.close(fileId);
	}

	/**
	 * Bytes of an array to be written at a file offset.
	 */
	private static class Chunk extends ByteChunkProvider {
		private final byte[] data;
		private int start;
		private int left;

		Chunk(byte[] data, int start, int length, long fileOffset) {
			this.data = data;
			this.start = start;
			this.left = length;
			this.offset = fileOffset;
			this.chunkSize = length;
		}

		@Override
		public boolean isAvailable() {
			return left > 0;
		}

		@Override
		protected int getChunk(byte[] chunk) throws IOException {
			int n = Math.min(chunk.length, left);
			System.arraycopy(data, start, chunk, 0, n);
			start += n;
			left -= n;
			return n;
		}

		@Override
		public int bytesLeft() {
			return left;
		}
	}
}
