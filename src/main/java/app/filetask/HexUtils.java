/*
 * Small helpers: hexadecimal text for a long and a copy of a byte array.
 */
package app.filetask;

public class HexUtils {

    /**
     * Prints the low 32 bits unsigned. Only values above 0xFFFFFFFF add the high word and pad the
     * low word to eight digits, so 0x1000000AB gives 1000000ab, while -1 gives ffffffff.
     */
    public static String toHex(long value) {
        StringBuffer sb = new StringBuffer();
        String loValue = Integer.toHexString((int) value);
        if (value > 0x00FFFFFFFFL) {
            String highValue = Integer.toHexString((int) (value >> 32));
            sb.append(highValue);
            int len = loValue.length();
            while (len < 8) {
                sb.append('0');
                len++;
            }
        }
        sb.append(loValue);
        return sb.toString();
    }

    public static byte[] copyBytes(byte[] data) {
        if (data == null) {
            return null;
        }

        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, copy.length);
        return copy;
    }
}
