/*
 * Converts between ints, shorts and little-endian byte arrays, compares byte arrays and formats
 * them as hex.
 */
package app.filetask;

public class ByteUtils {

  /**
   * The last byte ends up highest: {0x01, 0x02, 0x00, 0x00} gives 0x0201.
   */
  public static int bytesToInt(byte[] bytes) {

    int i = 0;
    for (int index = bytes.length - 1; index > 0; index--) {
      i |= (bytes[index] & 0xff);
      i <<= 8;
    }
    i |= (bytes[0] & 0xff);

    return i;
  }

  /**
   * A null on either side or a length mismatch gives false; two empty arrays give true.
   */
  public static boolean arraysEqual(byte[] b1, byte[] b2) {

    boolean result = false;

    if ((b1 != null)
            && (b2 != null)
            && (b1.length == b2.length)) {
      result = true;
    }

    for (int i = 0; (result && (i < b1.length)); i++) {
      if (b1[i] != b2[i]) {
        result = false;
      }
    }

    return result;
  }

  public static byte[] intToBytes(int i) {
    return new byte[]{(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
  }

  /**
   * Keeps the low min(4, requestedSize) bytes in little-endian order and leaves the rest zero.
   */
  public static byte[] intToBytesPadded(int i, int requestedSize) {

    byte[] b = new byte[requestedSize];
    byte[] temp = intToBytes(i);

    for (int index = 0; (index < temp.length) && (index < requestedSize); index++) {
      b[index] = temp[index];
    }

    return b;
  }

  public static short bytesToShort(byte[] bytes) {
    short s = 0;
    for (int index = bytes.length - 1; index > 0; index--) {
      s |= (bytes[index] & 0xff);
      s <<= 8;
    }
    s |= (bytes[0] & 0xff);

    return s;
  }

  /**
   * Each byte becomes two lowercase hex digits and a space, so {0x0a, 0xff} gives "0a ff ".
   */
  public static String bytesToHex(byte[] bytes) {

    StringBuffer buff = new StringBuffer();
    String temp;

    for (int i = 0; i < bytes.length; i++) {
      temp = Integer.toHexString(bytes[i] & 0xff);
      if (temp.length() < 2) {
        buff.append('0');
      }
      buff.append(temp).append(' ');
    }

    return buff.toString();
  }

}
