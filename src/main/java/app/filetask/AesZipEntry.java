package app.filetask;

import java.util.zip.ZipEntry;

/**
 * A zip entry that may be WinZip AES encrypted. getMethod is the compression of the data inside
 * the encryption; the header tells where an entry read from a file keeps its data.
 */
public class AesZipEntry extends ZipEntry {

	private EntryHeader header;
	private boolean encrypted = false;

	public AesZipEntry(String name) {
		super(name);
	}

	/**
	 * The plain form of an entry: same name, time, sizes and compression, with the encrypted
	 * entry's data size as its compressed size.
	 */
	public AesZipEntry(AesZipEntry entry) {
		super(entry);
		setCompressedSize(entry.getEncryptedSize());
		this.header = entry.header;
	}

	public AesZipEntry(String name, EntryHeader header, boolean encrypted) {
		super(name);
		this.header = header;
		this.encrypted = encrypted;
	}

	public void markEncrypted() {
		encrypted = true;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public EntryHeader getHeader() {
		return header;
	}

	public long getOffset() {
		return header.getDataOffset();
	}

	/**
	 * Size of the encrypted bytes alone, without salt, verifier and authentication code.
	 */
	public long getEncryptedSize() {
		if (!encrypted) {
			return getCompressedSize();
		}
		return getCompressedSize() - header.getHeaderLength() - 10;
	}
}
