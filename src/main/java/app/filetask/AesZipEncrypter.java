package app.filetask;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The counterpart of AesZipDecryptor: a fresh random salt per entry, AES-256 in WinZip's CTR mode
 * (little-endian counter from 1) and an HMAC-SHA1 over the encrypted data. Only the last call for
 * an entry may end on a partial block.
 */
public class AesZipEncrypter extends AesZipCryptoBase implements ZipEncrypter {

	private static final SecureRandom RANDOM = new SecureRandom();

	protected KeyParameter keyMaterial;
	protected SICBlockCipher cipher;
	protected HMac mac;

	public AesZipEncrypter(byte[] password) {
		salt = new byte[16];
		RANDOM.nextBytes(salt);
		PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
		generator.init(password, salt, 1000);
		byte[] keys = ((KeyParameter) generator.generateDerivedParameters(528)).getKey();
		encryptionKey = Arrays.copyOfRange(keys, 0, 32);
		authenticationKey = Arrays.copyOfRange(keys, 32, 64);
		verifier = Arrays.copyOfRange(keys, 64, 66);
		keyMaterial = new KeyParameter(encryptionKey);
		mac = new HMac(new SHA1Digest());
		mac.init(new KeyParameter(authenticationKey));
		cipher = new SICBlockCipher(new AESEngine());
		blockSize = cipher.getBlockSize();
		ivValue = 1;
	}

	@Override
	public void encrypt(byte[] buff, int length) {
		for (int offset = 0; offset < length; offset += blockSize) {
			int count = Math.min(blockSize, length - offset);
			byte[] block = new byte[blockSize];
			System.arraycopy(buff, offset, block, 0, count);
			cipher.init(true, new ParametersWithIV(keyMaterial, ByteUtils.intToBytesPadded(ivValue++, 16)));
			byte[] out = new byte[blockSize];
			cipher.processBlock(block, 0, out, 0);
			System.arraycopy(out, 0, buff, offset, count);
			mac.update(buff, offset, count);
		}
	}

	@Override
	public byte[] getSalt() {
		return salt;
	}

	@Override
	public byte[] getPasswordVerifier() {
		return verifier;
	}

	@Override
	public byte[] getFinalAuthentication() {
		byte[] code = new byte[mac.getMacSize()];
		mac.doFinal(code, 0);
		return Arrays.copyOf(code, 10);
	}
}
