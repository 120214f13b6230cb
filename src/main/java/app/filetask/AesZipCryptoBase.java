package app.filetask;

/**
 * Key material of one WinZip AES-256 entry: PBKDF2 (HMAC-SHA1, 1000 rounds) over the password and
 * the entry's salt gives the AES key, the HMAC key and the two-byte password verifier. The counter
 * of the CTR mode starts at 1.
 */
public class AesZipCryptoBase {
	protected byte[] salt;
	protected byte[] encryptionKey;
	protected byte[] authenticationKey;
	protected byte[] verifier;
	protected int blockSize;
	protected int ivValue;
}
