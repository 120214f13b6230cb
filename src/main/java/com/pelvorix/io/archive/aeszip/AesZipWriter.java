/*
 * Builds a zip archive whose file entries are AES encrypted. compress() scans the inputs for
 * totals, writes into archivePath + ".tmp" through one shared AesZipOutputStream, and replaces the
 * archive with it unless cancelled. Each file takes two passes: writeZipFile compresses it alone
 * into a temporary plain zip, then copyEntries and copyEntry copy that entry's stored bytes into
 * the archive, encrypting them with a cipher made for that file and framing them with salt,
 * verifier and authentication code. The cancelled flag is reset per file, and checked IOExceptions
 * escape through sneakyThrow.
 */
package com.pelvorix.io.archive.aeszip;

import com.pelvorix.android.pop.PathConfig;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.impl.local.LocalPathChecker;

import app.filetask.ArchiveScanner;
import app.filetask.ArchiveJob;
import app.filetask.ProgressListener;
import app.filetask.ZipEncrypter;
import app.filetask.AesZipEncrypter;
import app.filetask.AesZipEntry;
import app.filetask.AesZipOutputStream;
import app.filetask.RawZipEntryReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AesZipWriter extends ArchiveJob {

	/**
	 * Opened in compress() and used by addToArchive and copyEntry, so those may only run while
	 * compress() holds it open.
	 */
	protected AesZipOutputStream zipOutput;
    /**
     * Replaced for each file in compressFile; copyEntry writes its salt and verifier and takes
     * from it the authentication code for that entry.
     */
    private ZipEncrypter cipher = null;
    private String password;
    /**
     * Stays 0 with the password-only constructor, which means deflate level 0 (no compression);
     * the map constructor uses -1, the Deflater default.
     */
    private int compressLevel = 0;
    /**
     * Set on cancel in either pass of the current file; copyEntries checks it before each entry
     * and deletes the temp archive when it is set.
     */
    private boolean cancelled;

    public AesZipWriter(String archivePath, ProgressListener pl, String password) {
        super(archivePath, pl, new HashMap<String, String>());
        this.password = password;
    }

    public AesZipWriter(String archivePath, ProgressListener pl, Map<String, String> parameters) {
        this(archivePath, pl, parameters.get("password"));

        String sCompressLevel = parameters.get("compress_level");
        // An absent or empty "compress_level" falls back to -1.
        if ((sCompressLevel != null) && (sCompressLevel.length() > 0))
            this.compressLevel = StringUtils.toInt(sCompressLevel);
        else
            this.compressLevel = -1;
    }

    /**
     * Compress a single file into a zip file that is not encrypted
     *
     * @param absPathSrc          File to compress
     * @param intermediateFile       intermediate file to write to, this is not the final archive file
     * @param entryName              path to place the file in the zip archive
     * @throws IOException something went wrong
     */
    private void writeZipFile(File absPathSrc, File intermediateFile, String entryName) throws IOException
    {
        FileInputStream orig = new FileInputStream(absPathSrc);

        ZipOutputStream compressedOutput;
        try {
            // If the output cannot be opened the input is closed here, since the finally below
            // covers only the later steps.
            compressedOutput = new ZipOutputStream(new FileOutputStream(intermediateFile));
        } catch (IOException e) {
            orig.close();
            throw e;
        }
        try {
            // ZipOutputStream accepts levels -1 to 9 and throws IllegalArgumentException for
            // others.
            compressedOutput.setLevel(this.compressLevel);
            ZipEntry entry = new ZipEntry(entryName);
            compressedOutput.putNextEntry(entry);

            byte[] oData = new byte[1024];
            int oCount=0;
            while ((oCount = orig.read(oData)) > 0)
            {
                compressedOutput.write(oData, 0, oCount);
                bytesDone += oCount;
                listener.updateBytes(bytesDone/2);//since there is two steps of the process, so update half the progress here
                if (listener.isCancelled()) {
                    cancelled = true;
                    break;
                }
            }
            // The entry is closed even after a cancel, so the intermediate zip stays readable;
            // copyEntries then copies nothing because cancelled is set.
            compressedOutput.closeEntry();
        }
        finally
        {
            // The nested finally closes the source even when closing the zip stream throws.
            try {
                compressedOutput.close();
            } finally {
                orig.close();
            }
        }
    }

	/**
	 * Recursively adds srcFile under parentPath: parentPath "docs" and file "a.txt" give entry
	 * "docs/a.txt", while the top-level call with "" gives "a.txt". Directories add an entry
	 * ending in "/" before their children; missing paths and a cancelled listener are skipped
	 * silently.
	 */
	protected void addToArchive(File srcFile, String parentPath)
			throws IOException {
		// skip files that do not exist
		if (!LocalPathChecker.exists(srcFile.getPath()))
			return;
		if (listener.isCancelled()) {
			return;
		}

		String relativePath;
		if (parentPath != null && parentPath.length() >= 1) {
			relativePath = parentPath + "/" + srcFile.getName();
		} else {
			relativePath = srcFile.getName();
		}

		if (LocalPathChecker.isDirectory(srcFile.getPath())) {
			// append trailing slash
			zipOutput.startEntry(new AesZipEntry(relativePath + "/"));

			// Enumerate possible sub files/dirs
			List<FsEntry> files = LocalPathChecker.listFiles(srcFile.getPath(),
					Filter.acceptAll);
			for (FsEntry file : files) {
				if (!listener.isCancelled()) {
					addToArchive(new File(file.getPath()), relativePath);
				} else {
					return;
				}
			}
		} else {
			// startFile reports the file's length before its two passes begin.
			listener.startFile(srcFile.getName(),
					LocalPathChecker.getLength(srcFile.getPath()));
			compressFile(relativePath, srcFile);
		}
	}

	public void compressFile(String relativePath, File file) throws IOException {

		this.cancelled = false;

		try {
			this.cipher = new AesZipEncrypter(this.password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        // First write uncompressed file then copy into the archive
        File intermediateFile = new File(PathConfig.tempDir + "/" + file.getName() + "_TMP.zip");
        // The intermediate name comes from the file name alone, and the file is deleted once its
        // entries were copied.
        intermediateFile.getParentFile().mkdirs();
        writeZipFile(file, intermediateFile, relativePath);

        // The intermediate is now the source
        ZipFile srcZipFile = new ZipFile(intermediateFile, ZipFile.OPEN_READ);
        // copyEntries closes srcZipFile in its own finally block.
        copyEntries(srcZipFile);
        intermediateFile.delete();

	}

	@Override
	public void compress(List<String> filesList) {
		try {
			// Progress restarts at zero for each run and grows across all files.
			bytesDone = 0;

			File zipFile = new File(this.getArchivePath());

			// Create the parent directory of the archive if it is missing
			if (!LocalPathChecker.exists(zipFile.getParentFile()
					.getAbsolutePath())) {
				if (FileObjectFactory.getInstance() != null) {
					FileObjectFactory.getInstance().mkdirs(
							zipFile.getParentFile().getAbsolutePath());
				} else
					LocalPathChecker.mkdirs(zipFile
							.getParentFile().getAbsolutePath());

			}

			// 1st pass to scan to check zipping file
			ArchiveScanner zipScanner = new ArchiveScanner(this.listener);

			for (String path : filesList) {
				zipScanner.scan(new File(path));
			}

			if (this.listener.isCancelled())
				return;

			// Reports the total size and the file plus directory count once, before anything is
			// written.
			this.listener.reportEntry(new File(this.archivePath).getName(),
					zipScanner.getTotalSize(), zipScanner.getFileCount()
							+ zipScanner.getDirectoryCount());

			// Writing goes to a sibling ".tmp" file so the existing archive is replaced only after
			// every input was added without cancellation.
			String archivePathNew = archivePath + ".tmp";

			// Setup the actual output stream and closables
			File dest = new File(archivePathNew);

			// The output is buffered in 1 MiB blocks.
			OutputStream out = new BufferedOutputStream(
					LocalPathChecker.openOutputStream(archivePathNew), 1024 * 1024);

			this.zipOutput = new AesZipOutputStream(out);

			try {
				for (String path : filesList) {
					addToArchive(new File(path), "");
				}

				if (!this.listener.isCancelled()) {
				// The old archive is deleted before the temp file is renamed into its place.
				if (LocalPathChecker.exists(archivePath))
					FileObjectFactory.getInstance()
							.delete(archivePath);
				if (dest != null && dest.exists()) {
					FileObjectFactory
							.getInstance()
							.rename(FileObjectFactory.getInstance().getFileObject(
									dest.getAbsolutePath()), archivePath);
				}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			} catch (Throwable tw) {
				// Delete the partially written temp archive
				FileObjectFactory.getInstance().delete(dest.getCanonicalPath());
					tw.printStackTrace();
				// Non-IO failures become an IOException carrying only the message, which compress
				// passes on through sneakyThrow.
				throw new IOException(tw.getMessage());
			} finally {
				// disconnect the resources
				try {
					// finishEntry runs even after a failure, and close runs even if finishEntry
					// throws; a cancel then removes the temp archive.
					this.zipOutput.finishEntry();
				} finally {
					this.zipOutput.close();
				}
				if (this.listener.isCancelled())
					FileObjectFactory.getInstance().delete(dest.getCanonicalPath());
			}
		} catch (IOException e) {
			// compress() declares no checked exception, so the IOException leaves unchanged
			// through sneakyThrow.
			throw sneakyThrow(e);
		}
	}

    /**
     * Writes one encrypted entry: a new AesZipEntry with the source's method, size and time, then
     * salt, password verifier, the encrypted bytes read from zis, and the final authentication
     * code. The compressed size adds 28, the 16 + 2 bytes that AesZipArchive reads before the data
     * plus the 10-byte code it reads after it.
     */
    protected void copyEntry(ZipEntry entry, RawZipEntryReader zis) throws IOException
    {
        //get a new AesZipEntry
        AesZipEntry encrypted = new AesZipEntry(entry.getName());
        encrypted.setMethod(entry.getMethod());
        encrypted.setSize(entry.getSize());
        encrypted.setCompressedSize(entry.getCompressedSize() + 28);
        encrypted.setTime(entry.getTime());
        encrypted.markEncrypted();
        
        zipOutput.startEntry(encrypted);
        zipOutput.write(this.cipher.getSalt());
        zipOutput.write(this.cipher.getPasswordVerifier());

        byte[] buf = new byte[1024];
        int charcount = zis.read(buf);
        while (charcount != -1) 
        {
            // Each chunk is encrypted in place in buf before it is written.
            this.cipher.encrypt(buf, charcount);
            zipOutput.write(buf, 0, charcount);
            bytesDone += charcount;
            charcount = zis.read(buf);
            listener.updateBytes(bytesDone/2);//since there is two steps of the process, so update half the progress here
            if (this.listener.isCancelled()) {
                this.cancelled = true;
                break;
            }
        }
        
        // The authentication code is written even after a cancel, ending the partly written entry.
        byte[] tmpMac = this.cipher.getFinalAuthentication();
        zipOutput.write(tmpMac);
    }

	/**
	 * A second reader on the same file path supplies each entry's stored bytes while zipFile
	 * supplies the entry list; both are closed in the finally even when cancelled.
	 */
	protected void copyEntries(ZipFile zipFile) {
		try {
			RawZipEntryReader zis = new RawZipEntryReader(zipFile.getName());
			try {
				Enumeration<?> entries = zipFile.entries();

				// Iterate entries, copying each entry.
				while (entries.hasMoreElements()) {
					// A cancel from writeZipFile stops the loop here before any entry is copied.
					if (this.cancelled) {
						return;
					}

					ZipEntry entry = (ZipEntry) entries.nextElement();

					zis.openEntry(entry);

					copyEntry(entry, zis);
				}

			} finally {
				// Close stream.
				zipFile.close();
				zis.close();

				// Cleanup files if cancelled
				if (this.cancelled) {
					// The temp archive written during compression
					String temp = this.archivePath + ".tmp";
					// The rebuilt path matches the temp archive compress() writes to.
					if (LocalPathChecker.exists(temp)) {
						FileObjectFactory.getInstance().delete(temp);
					}
				}
			}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception from methods whose signatures do not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because T is erased, the cast checks nothing and the original exception is thrown as is;
		// the RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
