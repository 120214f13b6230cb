/*
 * Reads bytes, little-endian shorts and little-endian ints from a file opened read-only. The At
 * methods seek to an absolute offset first. The other methods continue from the current file
 * position, which each read advances.
 */
package app.filetask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class RandomAccessReader {

  protected RandomAccessFile file;

  public RandomAccessReader(File input) throws FileNotFoundException {
    file = new RandomAccessFile(input, "r");
  }

  public void close() throws IOException {
    file.close();
  }

  public void seek(long position) throws IOException {
    file.seek(position);
  }

  public byte[] readBytesAt(long start, int count) throws IOException {

    byte[] temp = new byte[count];
    file.seek(start);
    file.read(temp, 0, count);

    return temp;
  }

  public byte readByteAt(long start) throws IOException {
    file.seek(start);
    return readByte();
  }

  public byte readByte() throws IOException {

    byte[] temp = new byte[1];
    file.read(temp, 0, 1);

    return temp[0];
  }

  public short readShortAt(long start) throws IOException {
    file.seek(start);
    return readShort();
  }

  public short readShort() throws IOException {

    byte[] temp = new byte[2];
    file.read(temp, 0, 2);

    return ByteUtils.bytesToShort(temp);
  }

  public int readIntAt(long start) throws IOException {
    file.seek(start);
    return readInt();
  }

  public int readInt() throws IOException {

    byte[] temp = new byte[4];
    file.read(temp, 0, 4);

    return ByteUtils.bytesToInt(temp);
  }

  public int readBytes(byte[] buff, int count) throws IOException {
    return file.read(buff, 0, count);
  }

  public int readBytesInto(byte[] buff, int start, int count) throws IOException {
    return file.read(buff, start, count);
  }

  /**
   * Scans backward one byte at a time and returns the highest offset holding signature, or -1. For
   * a 100-byte file and a 4-byte signature, the first check is at offset 95; offsets 3 and below
   * are never checked.
   */
  public long findSignature(byte[] signature) throws IOException {

    long offset = file.length() - 1 - signature.length;
    long pos = -1;

    while ((offset > 3) && (pos == -1)) {

      byte[] candidate = readBytesAt(offset, signature.length);

      if (Arrays.equals(signature, candidate)) {
        pos = offset;
      }
      offset--;
    }

    return pos;
  }
}
