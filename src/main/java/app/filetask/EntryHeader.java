package app.filetask;

/**
 * Where an entry's data sits in its zip file. For a WinZip AES entry the data starts with the salt
 * and the password verifier (the header), followed by the encrypted bytes and a 10-byte
 * authentication code.
 */
public class EntryHeader {

	private final long dataOffset;
	private final boolean aesEncrypted;
	private final int saltLength;

	public EntryHeader(long dataOffset, boolean aesEncrypted, int saltLength) {
		this.dataOffset = dataOffset;
		this.aesEncrypted = aesEncrypted;
		this.saltLength = saltLength;
	}

	public boolean isAesEncrypted() {
		return aesEncrypted;
	}

	/**
	 * Length of the salt and the verifier in front of the encrypted bytes.
	 */
	public int getHeaderLength() {
		return aesEncrypted ? saltLength + 2 : 0;
	}

	/**
	 * Offset of the (encrypted) data bytes in the file.
	 */
	public long getDataOffset() {
		return dataOffset + getHeaderLength();
	}
}
