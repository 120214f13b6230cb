package com.pelvorix.fs.util;

import com.pelvorix.fs.FsEntry;
import com.pelvorix.io.archive.aeszip.AesZipEngine;

import app.filetask.AesZipEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an encrypted file (name.eslock: a WinZip AES zip that holds the one original file) back
 * into the original beside it. With remove set, the encrypted file goes afterwards.
 */
public class FileDecryptor {

	private final FsEntry encryptedFile;
	private final String password;
	private final boolean remove;
	private String outputPath;

	public FileDecryptor(FsEntry encryptedFile, String password, boolean remove) {
		this.encryptedFile = encryptedFile;
		this.password = password;
		this.remove = remove;
	}

	/**
	 * True once the original is written.
	 */
	public boolean decrypt() throws EncryptException {
		File source = new File(encryptedFile.getPath());
		AesZipEngine engine = null;
		try {
			engine = new AesZipEngine(source, null, false, null);
			engine.setPassword(password);
			AesZipEntry entry = engine.entries().next();
			File output = new File(source.getParent(), new File(entry.getName()).getName());
			InputStream in = engine.openInputStream(entry.getName(), null);
			OutputStream out;
			try {
				out = new FileOutputStream(output);
			} catch (Exception e) {
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[AesZipEngine.BUFFER_SIZE];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} catch (Exception e) {
				out.close();
				output.delete();
				throw e;
			} finally {
				in.close();
				out.close();
			}
			outputPath = output.getPath();
		} catch (Exception e) {
			String message = String.valueOf(e.getMessage());
			throw new EncryptException(message.contains("WRONG PASSWORD") ? "Password is incorrect" : message);
		} finally {
			if (engine != null) {
				try {
					engine.close();
				} catch (Exception e) {
				}
			}
		}
		if (remove) {
			source.delete();
		}
		return true;
	}

	public String getOutputPath() {
		return outputPath;
	}
}
