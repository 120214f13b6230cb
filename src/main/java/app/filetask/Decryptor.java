package app.filetask;

/**
 * Decrypts the data of one encrypted zip entry in order and then gives its authentication code.
 */
public interface Decryptor {
	void decrypt(byte[] buff, int length);

	byte[] getAuthenticationCode();
}
