/*
 * Derives an AES key and an HMAC-SHA1 key from a password and salt with PBKDF2, rejects a wrong
 * password by comparing a 2-byte verifier, then decrypts data in place in counter mode. The
 * constructor does all key setup. decrypt may then be called repeatedly over the data in stream
 * order, because the block counter and the running MAC carry over between calls.
 * getAuthenticationCode finishes the MAC over all ciphertext seen so far, so it belongs after the
 * last decrypt call.
 */
package app.filetask;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.zip.ZipException;

public class AesZipDecryptor extends AesZipCryptoBase implements Decryptor {

    /**
     * After construction this holds only the 32-byte AES key; each block pairs it with a fresh
     * counter IV.
     */
    protected CipherParameters keyMaterial;
    protected SICBlockCipher cipher;
    /**
     * HMAC-SHA1 keyed with the authentication key; it takes in the ciphertext bytes before they
     * are decrypted.
     */
    protected HMac ctrCipher;

    /**
     * data is the password input to PBKDF2 (1000 iterations) and passwordVerifier the 2 stored
     * bytes; a mismatch throws ZipException before any cipher is set up.
     */
    public AesZipDecryptor(byte[] data, byte[] salt, byte[] passwordVerifier) throws ZipException {
        // checked exceptions such as ZipException are rethrown undeclared
        try {
            this.salt = salt;
            PBEParametersGenerator macKey = new PKCS5S2ParametersGenerator();
            macKey.init(data, salt, 1000);

            // 528 bits: two 32-byte keys and a 2-byte password verifier
            keyMaterial = macKey.generateDerivedParameters(528);
            byte[] tmp = ((KeyParameter) keyMaterial).getKey();
            encryptionKey = new byte[32];
            System.arraycopy(tmp, 0, encryptionKey, 0, 32);

            authenticationKey = new byte[32];
            System.arraycopy(tmp, 32, authenticationKey, 0, 32);

            verifier = new byte[2];
            System.arraycopy(tmp, 64, verifier, 0, 2);

            if ( ! ByteUtils.arraysEqual(verifier, passwordVerifier)) {
                throw new ZipException("WRONG PASSWORD - " + ByteUtils.bytesToHex(verifier) + "/ " + ByteUtils.bytesToHex(passwordVerifier));
            }

            /*
             * Prepare cipher for decryption
             */
            macKey.init(data, salt, 1000);
            // The same password, salt and count are used, and a shorter PBKDF2 output is a prefix
            // of a longer one, so these 256 bits equal encryptionKey.
            keyMaterial = macKey.generateDerivedParameters(256);
            ctrCipher = new HMac(new SHA1Digest());
            ctrCipher.init(new KeyParameter(authenticationKey));
            cipher = new SICBlockCipher(new AESEngine());
            blockSize = cipher.getBlockSize();
            ivValue = 1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void decrypt(byte[] buff, int length) {
        int offset = 0;

        // end is the same for every block, so only the final block can see end minus start below
        // blockSize. For example, length 40 with 16-byte blocks decrypts at offsets 0, 16 and 32,
        // and the last one covers 8 bytes.
        while (offset < buff.length && offset < length) {
            decryptBlock(buff, offset, Math.min(length, buff.length));
            offset += blockSize;
        }
    }

    /**
     * The counter goes little-endian into a 16-byte IV (1 gives 01 followed by fifteen zero bytes)
     * and advances once per call, so blocks must be decrypted strictly in order.
     */
    protected void decryptBlock(byte[] buff, int start, int end) {

        byte[] iv;
        byte[] temp;

        /*
         * Prepare the iv block
         */
        temp = new byte[blockSize];
        // the counter starts at 1
        iv = ByteUtils.intToBytesPadded(ivValue++, 16);
        ParametersWithIV ivPlusKEy = new ParametersWithIV(keyMaterial, iv);
        cipher.init(false, ivPlusKEy);

        int diff = end - start;

        if (diff >= blockSize) {
            // feed the encrypted block to the MAC
            ctrCipher.update(buff, start, blockSize);
            // decrypt the block
            cipher.processBlock(buff, start, temp, 0);
            System.arraycopy(temp, 0, buff, start, blockSize);
        } else {
            ctrCipher.update(buff, start, diff);
            // A short tail is copied into a zeroed full block because processBlock always works on
            // blockSize bytes; only diff output bytes are written back.
            byte[] smallerSize = new byte[blockSize];
            System.arraycopy(buff, start, smallerSize, 0, diff);
            cipher.processBlock(smallerSize, 0, temp, 0);
            System.arraycopy(temp, 0, buff, start, diff);
        }
    }

    @Override
    public byte[] getAuthenticationCode() {

        // doFinal also resets the MAC, so a second call covers only data decrypted after the
        // first. The 20-byte SHA-1 result is cut to its first 10 bytes.
        byte[] calculatedAuthenticationCode = new byte[ctrCipher.getMacSize()];
        ctrCipher.doFinal(calculatedAuthenticationCode, 0);
        byte[] dest = new byte[10];
        System.arraycopy(calculatedAuthenticationCode, 0, dest, 0, 10);

        return dest;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets any Throwable
     * escape without a throws clause; the return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
