package app.filetask;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.mssmb2.messages.SMB2QueryDirectoryRequest;
import com.hierynomus.mssmb2.messages.SMB2QueryDirectoryResponse;
import com.hierynomus.smbj.share.Directory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * An open folder of an SMB2 share.
 */
public class DirectoryHandle {

	private final Directory directory;
	private final SmbRequests requests;

	DirectoryHandle(Directory directory, SmbRequests requests) {
		this.directory = directory;
		this.requests = requests;
	}

	/**
	 * All entries but "." and "..", queried until the server has no more.
	 */
	public List<FileInfo> list() throws Exception {
		List<FileInfo> result = new ArrayList<FileInfo>();
		EnumSet<SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags> flags =
				EnumSet.of(SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags.SMB2_RESTART_SCANS);
		while (true) {
			SMB2QueryDirectoryResponse response = requests.send(new SMB2QueryDirectoryRequest(requests.dialect(),
					requests.sessionId(), requests.treeId(), directory.getFileId(),
					FileInformationClass.FileIdBothDirectoryInformation, flags, 0, "*"), NtStatus.STATUS_NO_MORE_FILES);
			if (response.getHeader().getStatus() == NtStatus.STATUS_NO_MORE_FILES) {
				return result;
			}
			result.addAll(FileInfoParser.parseFileList(response.getOutputBuffer(),
					FileInformationClass.FileIdBothDirectoryInformation));
			flags = EnumSet.noneOf(SMB2QueryDirectoryRequest.SMB2QueryDirectoryFlags.class);
		}
	}

	public void close() {
		directory.closeSilently();
	}
}
