package app.filetask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Writes a zip file whose entries' data the caller supplies as stored bytes: already compressed,
 * and for entries marked encrypted already AES encrypted (those get WinZip's AE-2 extra field).
 * finishEntry ends the last entry and the archive (central directory) and closes the stream.
 */
public class AesZipOutputStream {

	private final OutputStream out;
	private long written = 0;
	private final List<AesZipEntry> entries = new ArrayList<AesZipEntry>();
	private final List<long[]> records = new ArrayList<long[]>();
	private AesZipEntry current;
	private long dataStart;
	private boolean finished = false;

	public AesZipOutputStream(File file) throws IOException {
		this(new BufferedOutputStream(new FileOutputStream(file)));
	}

	public AesZipOutputStream(OutputStream out) {
		this.out = out;
	}

	public void startEntry(AesZipEntry entry) throws IOException {
		closeCurrent();
		current = entry;
		long offset = written;
		byte[] name = entry.getName().getBytes("UTF-8");
		byte[] extra = extraField(entry);
		writeInt(0x04034b50);
		writeHeaderFields(entry, Math.max(entry.getCompressedSize(), 0));
		writeShort(name.length);
		writeShort(extra.length);
		write(name);
		write(extra);
		dataStart = written;
		records.add(new long[] {offset, 0});
	}

	public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}

	public void write(byte[] data, int offset, int length) throws IOException {
		out.write(data, offset, length);
		written += length;
	}

	public void finishEntry() throws IOException {
		if (finished) {
			return;
		}
		closeCurrent();
		try {
			long directoryStart = written;
			for (int i = 0; i < entries.size(); i++) {
				AesZipEntry entry = entries.get(i);
				byte[] name = entry.getName().getBytes("UTF-8");
				byte[] extra = extraField(entry);
				writeInt(0x02014b50);
				writeShort(entry.isEncrypted() ? 51 : 20);
				writeHeaderFields(entry, records.get(i)[1]);
				writeShort(name.length);
				writeShort(extra.length);
				writeShort(0);
				writeShort(0);
				writeShort(0);
				writeInt(entry.isDirectory() ? 0x10 : 0);
				writeInt(records.get(i)[0]);
				write(name);
				write(extra);
			}
			long directorySize = written - directoryStart;
			writeInt(0x06054b50);
			writeShort(0);
			writeShort(0);
			writeShort(entries.size());
			writeShort(entries.size());
			writeInt(directorySize);
			writeInt(directoryStart);
			writeShort(0);
		} finally {
			finished = true;
			out.close();
		}
	}

	public void close() throws IOException {
		finishEntry();
	}

	private void closeCurrent() {
		if (current != null) {
			records.get(records.size() - 1)[1] = written - dataStart;
			entries.add(current);
			current = null;
		}
	}

	/**
	 * Version, flags, method, time, crc and sizes; storedSize is the entry's data length.
	 */
	private void writeHeaderFields(AesZipEntry entry, long storedSize) throws IOException {
		writeShort(entry.isEncrypted() ? 51 : 20);
		writeShort((entry.isEncrypted() ? 1 : 0) | 0x800);
		writeShort(entry.isEncrypted() ? 99 : Math.max(entry.getMethod(), 0));
		writeInt(dosTime(entry.getTime()));
		writeInt(entry.isEncrypted() || entry.getCrc() < 0 ? 0 : entry.getCrc());
		writeInt(storedSize);
		writeInt(Math.max(entry.getSize(), 0));
	}

	private static byte[] extraField(AesZipEntry entry) {
		if (!entry.isEncrypted()) {
			return new byte[0];
		}
		int method = Math.max(entry.getMethod(), 0);
		return new byte[] {0x01, (byte) 0x99, 7, 0, 2, 0, 'A', 'E', 3, (byte) method, (byte) (method >> 8)};
	}

	private static long dosTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time < 0 ? System.currentTimeMillis() : time);
		int year = Math.max(c.get(Calendar.YEAR), 1980);
		return ((long) (year - 1980) << 25) | ((c.get(Calendar.MONTH) + 1) << 21) | (c.get(Calendar.DAY_OF_MONTH) << 16)
				| (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}

	private void writeShort(int value) throws IOException {
		write(new byte[] {(byte) value, (byte) (value >> 8)});
	}

	private void writeInt(long value) throws IOException {
		write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}
}
