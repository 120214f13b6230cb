package app.filetask;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {
    public static String md5Base36(byte[] buffer) {
        return md5ToRadix(buffer, 36);
    }

    public static String md5ToRadix(byte[] buffer, int radix) {
        try {
            // 计算MD5
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(buffer);

            // 结果是一个16位的byte数组
            BigInteger b = new BigInteger(digester.digest());
            b = b.abs();
            return b.toString(radix);
        } catch (Exception e) {
            // Any failure yields null.
            return null;
        }
    }
}
