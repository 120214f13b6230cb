package app.filetask;

import com.hierynomus.ntlm.NtlmException;
import com.hierynomus.msdtyp.MsDataTypes;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.protocol.commons.buffer.Endian;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jcifs.util.MD4;

/**
 * The HMAC-MD5 and RC4 helpers request the "BC" provider. If it is not registered, they throw
 * NtlmException.
 */
public class NtlmCrypto {
    private static SecureRandom rnd = new SecureRandom();
    public static SecureRandom getRandom() {
        return rnd;
    }
    public static final Charset utf16Charset = Charset.forName("UTF-16LE");

    /**
     * Null maps to an empty array, so a missing user or domain hashes as empty input.
     */
    public static byte[] toUnicodeBytes(String input) {
        if (input == null) {
            return new byte[0];
        }
        return input.getBytes(utf16Charset);
    }

    /**
     * The user is upper-cased with the default locale, but the domain is used as given. A null
     * user throws NullPointerException.
     */
    public static byte[] computeNtlmv2Hash(String password, String user, String domain) {
        byte[] ntHash = computeNtHash(password, user, domain);
        return hmacMd5(ntHash, toUnicodeBytes(user.toUpperCase()), toUnicodeBytes(domain));
    }

    /**
     * Each call draws a fresh 8-byte client challenge and timestamp, so successive blobs differ. A
     * null targetInfo is written as empty.
     */
    public static byte[] buildNtlmv2Blob(byte[] targetInfo) {
        byte[] clientChallenge = new byte[8];
        NtlmCrypto.getRandom().nextBytes(clientChallenge);
        long timestamp = MsDataTypes.nowAsFileTime();

        if (targetInfo == null) {
            targetInfo = new byte[0];
        }

        Buffer.PlainBuffer buf = new Buffer.PlainBuffer(Endian.LE);
        buf.putByte((byte) 1);
        buf.putByte((byte) 1);
        buf.putUInt16(0);
        buf.putUInt32(0L);
        buf.putUInt64(timestamp);
        buf.putRawBytes(clientChallenge);
        buf.putUInt32(0L);
        buf.putRawBytes(targetInfo);
        buf.putUInt32(0L);

        return buf.getCompactData();
    }

    /**
     * RC4 is a stream cipher, so the output is as long as the input. A new cipher per call
     * restarts the keystream every time.
     */
    public static byte[] rc4Transform(byte[] sessionKey, byte[] plainText) {
        try {
            return initRc4Cipher(sessionKey).doFinal(plainText);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new NtlmException(e);
        }
    }

    /**
     * No RC4 happens here. The result is the 16-byte HMAC-MD5 followed by sessionKey unchanged, so
     * a 16-byte sessionKey gives 32 bytes.
     */
    public static byte[] rc4EncryptAndAppend(byte[] key, byte[] plainText, byte[] sessionKey) {
        byte[] rc4Key = hmacMd5(key, plainText, sessionKey);
        byte[] result = new byte[rc4Key.length + sessionKey.length];
        System.arraycopy(rc4Key, 0, result, 0, rc4Key.length);
        System.arraycopy(sessionKey, 0, result, rc4Key.length, sessionKey.length);
        return result;
    }

    /**
     * The arrays are fed in order, so hmacMd5(k, a, b) equals the HMAC of a followed by b.
     */
    public static byte[] hmacMd5(byte[] key, byte[]... data) {
        try {
            Mac mac = Mac.getInstance(Mac_MD5_NAME, "BC");
            mac.init(new SecretKeySpec(key, Mac_MD5_NAME));
            for (int i = 0; i < data.length; i++) {
                mac.update(data[i]);
            }
            return mac.doFinal();
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException e) {
            throw new NtlmException(e);
        }
    }
    private static Cipher initRc4Cipher(byte[] key) {
        try {
            Cipher encryptor = Cipher.getInstance("RC4", "BC" );
            encryptor.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
            return encryptor;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | InvalidKeyException e) {
            throw new NtlmException(e);
        }
    }

    /**
     * Only password is used; user and domain do not affect the result. The 16-byte MD4 of UTF-16LE
     * text is computed, and a null password hashes empty input.
     */
    public static byte[] computeNtHash(String password, String user, String domain) {
        byte[] pwBytes = toUnicodeBytes(password);
        MessageDigest md4 = new MD4();
        md4.update(pwBytes);
        return md4.digest();
    }

    protected static final String Mac_MD5_NAME = "HmacMD5";
    final static byte[] magicConstant = new byte[]{0x4B,0x47,0x53,0x21,0x40,0x23,0x24,0x25}; // ASCII "KGS!@#$%"

}
