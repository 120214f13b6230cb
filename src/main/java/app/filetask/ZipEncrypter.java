package app.filetask;

/**
 * Encrypts the data of one zip entry in order. The entry's data starts with the salt and the
 * password verifier and ends with the final authentication code.
 */
public interface ZipEncrypter {
	void encrypt(byte[] buff, int length);

	byte[] getSalt();

	byte[] getPasswordVerifier();

	byte[] getFinalAuthentication();
}
