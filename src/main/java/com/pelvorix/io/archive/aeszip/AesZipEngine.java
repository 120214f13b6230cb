package com.pelvorix.io.archive.aeszip;

import app.filetask.AesZipDecryptor;
import app.filetask.AesZipEntry;
import app.filetask.ArchiveCallback;
import app.filetask.EntryHeader;
import app.filetask.RandomAccessReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Reads a zip file whose entries may be WinZip AES-256 encrypted: its central directory, plain
 * entries, and encrypted entries decrypted with the password (a wrong one fails with "WRONG
 * PASSWORD", a changed file with an authentication mismatch).
 */
public class AesZipEngine {

	/**
	 * A multiple of the AES block size, so that only the last read of an entry is partial.
	 */
	public static final int BUFFER_SIZE = 64 * 1024;

	public interface Canceller {
		boolean isCancelled();
	}

	public RandomAccessReader reader;
	public String password;

	private final File zipFile;
	private final Canceller canceller;
	private final List<AesZipEntry> entryList;

	/**
	 * With localCopy the archive is first copied into tempPath and read from there.
	 */
	public AesZipEngine(File file, String tempPath, boolean localCopy, Canceller canceller) throws IOException {
		if (localCopy && tempPath != null) {
			File copy = new File(tempPath, file.getName());
			copy.getParentFile().mkdirs();
			copyFile(file, copy);
			file = copy;
		}
		this.zipFile = file;
		this.canceller = canceller;
		this.reader = new RandomAccessReader(file);
		boolean read = false;
		try {
			this.entryList = readEntries(reader);
			read = true;
		} finally {
			if (!read) {
				reader.close();
			}
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Iterator<AesZipEntry> entries() {
		return entryList.iterator();
	}

	/**
	 * Puts the reader at the start of the entry's data.
	 */
	public void selectEntry(AesZipEntry entry) throws IOException {
		reader.seek(entry.getOffset());
	}

	public static int bufferSizeFor(long size) {
		return size <= 0 ? BUFFER_SIZE : (int) Math.min(size, BUFFER_SIZE);
	}

	/**
	 * The uncompressed data of a plain entry; null when there is none of that name.
	 */
	public InputStream openEntry(String name, ArchiveCallback callback) throws IOException {
		AesZipEntry entry = findEntry(name);
		if (entry == null) {
			return null;
		}
		return inflate(entry, new EntryStream(entry.getOffset(), entry.getCompressedSize()));
	}

	/**
	 * The uncompressed data of the entry at path ("/dir/a.txt"); an encrypted one is decrypted
	 * with the password, or the callback's name when none is set.
	 */
	public InputStream openInputStream(String path, ArchiveCallback callback) throws IOException {
		AesZipEntry entry = findEntry(path.startsWith("/") ? path.substring(1) : path);
		if (entry == null) {
			return null;
		}
		if (!entry.isEncrypted()) {
			return openEntry(entry.getName(), callback);
		}
		if (password == null || password.length() == 0) {
			password = callback.getName();
		}
		long headerStart = entry.getOffset() - entry.getHeader().getHeaderLength();
		byte[] salt = reader.readBytesAt(headerStart, entry.getHeader().getHeaderLength() - 2);
		byte[] verifier = reader.readBytesAt(headerStart + salt.length, 2);
		AesZipDecryptor decryptor = new AesZipDecryptor(String.valueOf(password).getBytes("UTF-8"), salt, verifier);
		return inflate(entry, new DecryptingStream(entry, decryptor));
	}

	public void close() throws IOException {
		reader.close();
	}

	private AesZipEntry findEntry(String name) {
		for (AesZipEntry entry : entryList) {
			if (entry.getName().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	private static InputStream inflate(AesZipEntry entry, InputStream raw) {
		if (entry.getMethod() == AesZipEntry.DEFLATED) {
			return new InflaterInputStream(raw, new Inflater(true), BUFFER_SIZE) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						inf.end();
					}
				}
			};
		}
		return raw;
	}

	/**
	 * The entries of the central directory, each with where its data sits.
	 */
	public static List<AesZipEntry> readEntries(RandomAccessReader r) throws IOException {
		long end = r.findSignature(new byte[] {0x50, 0x4b, 0x05, 0x06});
		if (end < 0) {
			throw new ZipException("not a zip file");
		}
		int count = r.readShortAt(end + 10) & 0xffff;
		long pos = r.readIntAt(end + 16) & 0xffffffffL;
		List<AesZipEntry> list = new ArrayList<AesZipEntry>(count);
		for (int i = 0; i < count; i++) {
			if (r.readIntAt(pos) != 0x02014b50) {
				throw new ZipException("bad central directory");
			}
			int method = r.readShortAt(pos + 10) & 0xffff;
			long dosTime = r.readIntAt(pos + 12) & 0xffffffffL;
			long crc = r.readIntAt(pos + 16) & 0xffffffffL;
			long compressedSize = r.readIntAt(pos + 20) & 0xffffffffL;
			long size = r.readIntAt(pos + 24) & 0xffffffffL;
			int nameLength = r.readShortAt(pos + 28) & 0xffff;
			int extraLength = r.readShortAt(pos + 30) & 0xffff;
			int commentLength = r.readShortAt(pos + 32) & 0xffff;
			long localOffset = r.readIntAt(pos + 42) & 0xffffffffL;
			String name = new String(r.readBytesAt(pos + 46, nameLength), "UTF-8");
			byte[] extra = r.readBytesAt(pos + 46 + nameLength, extraLength);
			boolean aes = method == 99;
			int strength = 3;
			for (int k = 0; aes && k + 4 <= extra.length; ) {
				int id = (extra[k] & 0xff) | (extra[k + 1] & 0xff) << 8;
				int length = (extra[k + 2] & 0xff) | (extra[k + 3] & 0xff) << 8;
				if (id == 0x9901 && length >= 7) {
					strength = extra[k + 8];
					method = (extra[k + 9] & 0xff) | (extra[k + 10] & 0xff) << 8;
				}
				k += 4 + length;
			}
			long dataOffset = localOffset + 30 + (r.readShortAt(localOffset + 26) & 0xffff)
					+ (r.readShortAt(localOffset + 28) & 0xffff);
			AesZipEntry entry = new AesZipEntry(name, new EntryHeader(dataOffset, aes, 4 + 4 * strength), aes);
			if (method == AesZipEntry.STORED || method == AesZipEntry.DEFLATED) {
				entry.setMethod(method);
			}
			entry.setTime(dosToJavaTime(dosTime));
			entry.setCrc(crc);
			entry.setCompressedSize(compressedSize);
			entry.setSize(size);
			list.add(entry);
			pos += 46 + nameLength + extraLength + commentLength;
		}
		return list;
	}

	private static long dosToJavaTime(long dosTime) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set((int) ((dosTime >> 25) & 0x7f) + 1980, (int) ((dosTime >> 21) & 0x0f) - 1, (int) ((dosTime >> 16) & 0x1f),
				(int) ((dosTime >> 11) & 0x1f), (int) ((dosTime >> 5) & 0x3f), (int) ((dosTime << 1) & 0x3e));
		return c.getTimeInMillis();
	}

	private static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * The bytes of the file from offset for length bytes, through a file handle of its own.
	 */
	private class EntryStream extends InputStream {
		private final RandomAccessFile file;
		private long remaining;

		EntryStream(long offset, long length) throws IOException {
			file = new RandomAccessFile(zipFile, "r");
			file.seek(offset);
			remaining = length;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (remaining <= 0 || (canceller != null && canceller.isCancelled())) {
				return -1;
			}
			int n = file.read(b, off, (int) Math.min(len, remaining));
			if (n > 0) {
				remaining -= n;
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			file.close();
		}
	}

	/**
	 * Decrypts an entry's bytes block by block and checks the authentication code at the end.
	 */
	private class DecryptingStream extends InputStream {
		private final EntryStream source;
		private final AesZipDecryptor decryptor;
		private final byte[] buffer = new byte[BUFFER_SIZE];
		private int position = 0;
		private int limit = 0;
		private long remaining;

		DecryptingStream(AesZipEntry entry, AesZipDecryptor decryptor) throws IOException {
			this.source = new EntryStream(entry.getOffset(), entry.getEncryptedSize() + 10);
			this.decryptor = decryptor;
			this.remaining = entry.getEncryptedSize();
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (position == limit && !fill()) {
				return -1;
			}
			int n = Math.min(len, limit - position);
			System.arraycopy(buffer, position, b, off, n);
			position += n;
			return n;
		}

		private boolean fill() throws IOException {
			if (remaining <= 0) {
				return false;
			}
			int count = (int) Math.min(buffer.length, remaining);
			readFully(buffer, count);
			decryptor.decrypt(buffer, count);
			remaining -= count;
			position = 0;
			limit = count;
			if (remaining == 0) {
				byte[] mac = new byte[10];
				readFully(mac, 10);
				if (!Arrays.equals(mac, decryptor.getAuthenticationCode())) {
					throw new ZipException("stored authentication (mac) value does not match calculated one");
				}
			}
			return true;
		}

		private void readFully(byte[] b, int count) throws IOException {
			int done = 0;
			while (done < count) {
				int n = source.read(b, done, count - done);
				if (n < 0) {
					throw new ZipException("unexpected end of entry");
				}
				done += n;
			}
		}

		@Override
		public void close() throws IOException {
			source.close();
		}
	}
}
