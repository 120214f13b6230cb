package app.filetask;

import java.util.zip.ZipException;

/**
 * Decrypts entry data in place, block by block in CTR mode, feeding the ciphertext to a MAC.
 * Counter and MAC state carry over between decrypt calls, so use one instance per entry.
 */
public class AesZipDecryptor extends AesZipCryptoBase implements Decryptor {

    protected org.bouncycastle.crypto.b keyMaterial;
    protected CounterBlockCipher cipher;
    protected AuthenticationMac ctrCipher;

    public AesZipDecryptor(byte[] data, byte[] salt, byte[] passwordVerifier) {
        // checked exceptions such as ZipException are rethrown undeclared
        try {
            this.salt = salt;
            org.bouncycastle.crypto.f macKey = new Pbkdf2KeyGenerator();
            // Derives from data and salt with 1000 iterations.
            macKey.a(data, salt, 1000);

            // 528 bits: two 32-byte keys and a 2-byte password verifier
            keyMaterial = macKey.a(528);
            // 528 bits = 66 bytes: 0-31 encryption key, 32-63 authentication key, 64-65 verifier.
            byte[] tmp = ((RawKeyParameter) keyMaterial).getKey();
            encryptionKey = new byte[32];
            System.arraycopy(tmp, 0, encryptionKey, 0, 32);

            authenticationKey = new byte[32];
            System.arraycopy(tmp, 32, authenticationKey, 0, 32);

            verifier = new byte[2];
            System.arraycopy(tmp, 64, verifier, 0, 2);

            // Checked before any cipher setup. A mismatch throws ZipException with both values in
            // hex.
            if ( ! ByteUtils.arraysEqual(verifier, passwordVerifier)) {
                throw new ZipException("WRONG PASSWORD - " + ByteUtils.bytesToHex(verifier) + "/ " + ByteUtils.bytesToHex(passwordVerifier));
            }

            /*
             * Prepare cipher for decryption
             */
            macKey.a(data, salt, 1000);
            // Fresh 256-bit derivation from the same inputs. This is the key the cipher is
            // initialized with for every block.
            keyMaterial = macKey.a(256);
            ctrCipher = new AuthenticationMac(new MacDigest());
            ctrCipher.init(new RawKeyParameter(authenticationKey));
            cipher = new CounterBlockCipher(new BlockCipherEngine());
            blockSize = cipher.getBlockSize();
            // The counter starts at 1, not 0.
            ivValue = 1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Steps one block at a time up to min(length, buff.length). Only the last call for an entry
     * may end on a partial block, because a partial block still uses up a counter value. For
     * length 40 with 16-byte blocks: blocks at 0 and 16, then 8 bytes at 32.
     */
    @Override
    public void decrypt(byte[] buff, int length) {
        int offset = 0;

        while (offset < buff.length && offset < length) {
            decryptBlock(buff, offset, length);
            offset += blockSize;
        }
    }

    protected void decryptBlock(byte[] buff, int start, int end) {

        byte[] iv;
        byte[] temp;

        /*
         * Prepare the iv block
         */
        temp = new byte[blockSize];
        // the counter starts at 1
        iv = ByteUtils.intToBytesPadded(ivValue++, 16);
        // IV is the counter as 4 little-endian bytes padded with zeros to 16. Counter 1 gives 01
        // followed by fifteen zero bytes. The cipher is reinitialized for each block.
        KeyIvParameter ivPlusKEy = new KeyIvParameter(keyMaterial, iv);
        cipher.init(false, ivPlusKEy);

        int diff = end - start;

        // end is an absolute index, so diff is the number of bytes left.
        if (diff >= blockSize) {
            // feed the encrypted block to the MAC
            ctrCipher.update(buff, start, blockSize);
            // decrypt the block
            cipher.processBlock(buff, start, temp, 0);
            System.arraycopy(temp, 0, buff, start, blockSize);
        } else {
            // Only the real bytes go to the MAC. The block is zero-padded for the cipher, and only
            // diff bytes are written back.
            ctrCipher.update(buff, start, diff);
            byte[] smallerSize = new byte[blockSize];
            System.arraycopy(buff, start, smallerSize, 0, diff);
            cipher.processBlock(smallerSize, 0, temp, 0);
            System.arraycopy(temp, 0, buff, start, diff);
        }
    }

    /**
     * Finalizes the MAC and keeps its first 10 bytes. Call it after all data for the entry has
     * been decrypted.
     */
    @Override
    public byte[] getAuthenticationCode() {

        byte[] calculatedAuthenticationCode = new byte[ctrCipher.getMacSize()];
        ctrCipher.doFinal(calculatedAuthenticationCode, 0);
        byte[] dest = new byte[10];
        System.arraycopy(calculatedAuthenticationCode, 0, dest, 0, 10);

        return dest;
    }

    /**
     * The cast is erased, so any Throwable escapes as unchecked. The return type lets callers
     * write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
