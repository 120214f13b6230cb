package app.filetask;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.FileInformationClass;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2FileId;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.messages.SMB2QueryInfoRequest;
import com.hierynomus.mssmb2.messages.SMB2QueryInfoResponse;
import com.hierynomus.mssmb2.messages.SMB2SetInfoRequest;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.pelvorix.fs.FileSystemException;

import java.util.EnumSet;
import java.util.List;

/**
 * A disk share of an SMB2 server: files and folders by their path inside the share ("dir\a.txt").
 */
public class FileHandle {

	private final DiskShare share;
	private final SmbRequests requests;

	FileHandle(DiskShare share, Session session) {
		this.share = share;
		this.requests = new SmbRequests(share, session);
	}

	private SMB2FileId openId(String path, long access, SMB2CreateDisposition disposition, boolean directory) {
		return share.open(path == null ? "" : path, access, EnumSet.noneOf(FileAttributes.class),
				EnumSet.allOf(SMB2ShareAccess.class), disposition,
				directory ? EnumSet.of(SMB2CreateOptions.FILE_DIRECTORY_FILE) : EnumSet.noneOf(SMB2CreateOptions.class));
	}

	public FileInfo getFileInformation(String path) throws Exception {
		SMB2FileId id = openId(path, AccessMask.FILE_READ_ATTRIBUTES.getValue(), SMB2CreateDisposition.FILE_OPEN, false);
		try {
			SMB2QueryInfoResponse response = requests.send(new SMB2QueryInfoRequest(requests.dialect(), requests.sessionId(),
					requests.treeId(), id, SMB2QueryInfoRequest.SMB2QueryInfoType.SMB2_0_INFO_FILE,
					FileInformationClass.FileAllInformation, null, null, null));
			return FileInfoParser.readFileAllInfo(new Buffer.PlainBuffer(response.getOutputBuffer(), Endian.LE));
		} finally {
			share.close(id);
		}
	}

	public DirectoryHandle openDirectory(String path, EnumSet<AccessMask> access, EnumSet<SMB2ShareAccess> shareAccess,
			SMB2CreateDisposition disposition) throws Exception {
		return new DirectoryHandle(share.openDirectory(path == null ? "" : path, access, shareAccess, disposition), requests);
	}

	/**
	 * The entries of the folder at path, the share's root for null; failures are unchecked.
	 */
	public List<FileInfo> list(String path) {
		try {
			DirectoryHandle dir = openDirectory(path, EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES),
					EnumSet.allOf(SMB2ShareAccess.class), SMB2CreateDisposition.FILE_OPEN);
			try {
				return dir.list();
			} finally {
				dir.close();
			}
		} catch (Exception e) {
			throw new FileSystemException(e);
		}
	}

	public boolean folderExists(String path) throws Exception {
		return share.folderExists(path);
	}

	public boolean fileExists(String path) throws Exception {
		return share.fileExists(path);
	}

	public void mkdir(String path) throws Exception {
		share.mkdir(path);
	}

	public void rmdir(String path, boolean recursive) throws Exception {
		share.rmdir(path, recursive);
	}

	public void rm(String path) throws Exception {
		share.rm(path);
	}

	public void createFile(String path) throws Exception {
		share.close(openId(path, AccessMask.GENERIC_WRITE.getValue(), SMB2CreateDisposition.FILE_CREATE, false));
	}

	/**
	 * Renames or moves from to another path on the same share.
	 */
	public void rename(String from, String to) throws Exception {
		SMB2FileId id = openId(from, AccessMask.DELETE.getValue() | AccessMask.FILE_READ_ATTRIBUTES.getValue(),
				SMB2CreateDisposition.FILE_OPEN, false);
		try {
			requests.send(new SMB2SetInfoRequest(requests.dialect(), requests.sessionId(), requests.treeId(),
					SMB2SetInfoRequest.SMB2InfoType.SMB2_0_INFO_FILE, id, FileInformationClass.FileRenameInformation, null,
					FileInfoParser.encodeBooleanAndString(false, to)));
		} finally {
			share.close(id);
		}
	}

	public SmbOpenFile open(String path, EnumSet<AccessMask> access, SMB2CreateDisposition disposition) throws Exception {
		return new SmbOpenFile(share.openFile(path, access, disposition).getFileId(), requests);
	}
}
