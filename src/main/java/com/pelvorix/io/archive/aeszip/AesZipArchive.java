/*
 * Reads an AES-encrypted zip archive through an AesZipEngine that is opened on demand, and copies
 * entries to local files. open() builds the engine and hands it the password and a cancel check
 * that defers to this reader. Extraction, checkPassword and getEngine reopen the engine when it is
 * null, and closeArchive drops it. Encrypted entries are decrypted into a temporary single-entry
 * zip, checked against the stored 10-byte authentication code, then unpacked to the destination.
 * Plain entries are streamed straight from the engine, and progress accumulates in bytesDone and
 * reaches the caller through the callback.
 */
package com.pelvorix.io.archive.aeszip;

import com.pelvorix.android.pop.PathConfig;
import com.pelvorix.android.util.ArchivePathUtil;
import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.ArchiveReader;
import app.filetask.ArchiveCallback;
import app.filetask.AesZipDecryptor;
import app.filetask.EntryHeader;
import app.filetask.RandomAccessReader;
import app.filetask.AesZipEntry;
import app.filetask.AesZipOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AesZipArchive extends ArchiveReader {
	
    /**
     * Null while closed; isOpen() reports exactly whether it is set, and the extraction paths call
     * open() when it is null.
     */
    AesZipEngine engine = null;
	/**
	 * Set only when the full archive path matches ArchivePathUtil.specialPaths[0], ignoring case;
	 * it and tempPath are passed to the engine on open().
	 */
	boolean localCopy = false;

	public AesZipArchive(String archivePath, String fullArchivePath) {
		super(archivePath, fullArchivePath);
		if(fullArchivePath.equalsIgnoreCase(ArchivePathUtil.specialPaths[0]))
		{
			localCopy = true;
			tempPath = ArchivePathUtil.getTempPath();
		}
	}

	/**
	 * Recurses on the parent before calling mkdir, so missing ancestors are created first and dir
	 * itself last; null or existing dirs are left alone, and a failed mkdir is not reported.
	 */
	protected static void ensureDirectory(File dir) {
    	if(dir == null)
    		return;
    	if(dir.exists())
    		return;
    	if(dir.getParent() != null){
    		File parentDir = new File(dir.getParent());
    		if(!parentDir.exists())
    			ensureDirectory(parentDir);
    	}
    	dir.mkdir();
    }
	
	@Override
	public InputStream getEntryInputStream(String entryName) {
		// Streaming access to single entries is not supported
		return null;
	}

	@Override
	public boolean isOpen() {
		if(engine != null) {
			return true;
		}
		return false;
	}

	@Override
	public void open() throws IOException {
		// The anonymous Canceller lets the engine poll this reader's cancel state while it works.
		engine = new AesZipEngine(new File(archivePath), tempPath, localCopy, new AesZipEngine.Canceller() {
			@Override
	            public boolean isCancelled() {
				return AesZipArchive.this.isCancelled();
			}});
		// Copied once here, so a password set on the reader later reaches the engine only after it
		// is reopened.
		engine.password = password;
	}

	@Override
	public void closeArchive() throws IOException {
		// Clearing the reference after close makes a second call harmless and lets getEngine
		// reopen later.
		if(engine != null){
			engine.close();
			engine = null;
		}
	}

	@Override
	public File extractEntry(ArchiveEntryFile entry, ArchiveCallback callback)
			throws IOException {
		File destFile = null;
		// Chooses the path by the entry's own encrypted flag.
		if(entry.isEncrypted())
			destFile = extractEncrypted(entry, callback);
		else
			destFile = extractPlain(entry, callback);
		
		return destFile;
	}

	/**
	 * Returns the decrypted destination file, or null when prepareDestFile gives none, no password
	 * is known, or the copy is cancelled; I/O and authentication failures are thrown after the
	 * temp and new destination files are removed.
	 */
	public File extractEncrypted(ArchiveEntryFile entry, ArchiveCallback callback) 
	throws IOException {
		File destFile = prepareDestFile(entry, callback);
		if (destFile == null){
			return null;
		}

		AesZipEntry ze = ((AesZipArchiveEntryFile)entry).getArchiveEntry();
		
		if (engine == null){
			open();
		}
		if(ze == null)
			throw new IOException("IllegalArgument - Archive Entry is NULL");
		
		//Check to see if already exists at final location
		boolean existsOrig = getDestFile(entry, callback).exists();

		// selectEntry positions the engine's shared reader on this entry; the same reader serves
		// the random reads below and the sequential read of the data.
		engine.selectEntry(ze);
		RandomAccessReader reader = engine.reader;

		int ivSize = 16;
		byte[] iv = null;
		byte[] mod = null;

		EntryHeader ad = ze.getHeader();
		if (!ad.isAesEncrypted())
		{
		    // not AES encrypted
		    throw new ZipException("only AES encrypted files are supported");
		}

		//IV
		int offset = (int)(ze.getOffset() - ad.getHeaderLength());
		// The 16-byte iv and the 2 bytes after it are read from the entry offset minus the header
		// length, so iv covers offset to offset+15 and mod offset+16 to offset+17.
		iv = reader.readBytesAt( offset, ivSize);

		// mod
		mod = reader.readBytesAt( offset + ivSize, 2);

		// Ask the callback for the password if none is known yet
		if (engine.password == null || engine.password.length() < 1){
    		// An empty password counts as missing, and callback.getName() is then taken as the
    		// password.
    		engine.password = callback.getName();
        } 

		// Nothing is extracted when cancelled or without a password
		if (!callback.isCancelled() && engine.password != null) {
			byte[] password = engine.password.getBytes("UTF-8");
			AesZipDecryptor decryptor;
			try	{
				// The constructor rejects a bad password by throwing before the temporary file
				// exists, so this path needs no file cleanup.
				decryptor = new AesZipDecryptor(password, iv, mod);
			}
			catch (ZipException ze_Local) {
				// Forget a wrong password so that it is asked for again
				if(ze_Local.getMessage().contains("WRONG PASSWORD"))
					engine.password = null;

				throw ze_Local;
			}

			// Write first to temp and then to the final location
			File tempDestFile = new File(PathConfig.tempDir + "/" + destFile.getName() + "_TMP.zip");

			// Creates tempDir if missing so AesZipOutputStream can create its file there.
			ensureDirectory(new File(tempDestFile.getParent()));

			AesZipOutputStream zipFile = null;
			FileOutputStream unzFos = null;
			ZipFile gzRead = null;
			InputStream gzIs = null;

			try
			{
				zipFile = new AesZipOutputStream(tempDestFile);

				// The fresh entry keeps the source's compression method so that ZipFile can later
				// decode the decrypted bytes written under it.
				AesZipEntry unzipZe = new AesZipEntry(ze);
				unzipZe.setMethod(ze.getMethod());
				zipFile.startEntry(unzipZe);
				// Sequential reads from here run through the encrypted data and on into the
				// authentication code read after the loop, so nothing else may move the reader in
				// between.
				reader.seek(ad.getDataOffset());

				int count, totalCount;
				byte[] buf = new byte[AesZipEngine.BUFFER_SIZE];

				int ret;
				// len counts down the encrypted size one buffer at most per pass; a size of 2.5
				// buffers gives reads of a full, a full and a half buffer.
				int len = (int)ze.getEncryptedSize();
				count = totalCount = 0;
				boolean encryError = false;
		        while (len > 0)
		        {
		        	count = len > buf.length ? buf.length : len;
		            ret = reader.readBytes( buf, count);
		            decryptor.decrypt(buf, ret);
		            zipFile.write(buf, 0, ret);
		            len -= count;
		            totalCount += count;

		            if(callback.isCancelled())
		            {
		            	encryError = true;
		            	break;
		            }

		            bytesDone += ret;
		            // Progress is pushed only once more than five buffers have passed, i.e. on
		            // every sixth full buffer, plus once after the loop.
		            if(totalCount > buf.length * 5)
		            {
		            	totalCount = 0;
		            	callback.updateBytes(bytesDone);
		            }
		        }
		        
		        callback.updateBytes(bytesDone);
		
		        //Write the final zip entry correctly to the temp decrypted file
		        zipFile.finishEntry();
		        zipFile = null;

				// A cancelled copy skips the check and unpacking; the finally block then deletes
				// the destination and the method returns null.
				if (encryError == false)
				{
				    // 10 byte authentication code stored after the encrypted data
				    byte[] fileMac = new byte[10];
		 			// These 10 bytes follow the last encrypted chunk and must equal the code the
		 			// decryptor built over all chunks.
		 			reader.readBytes(fileMac, 10);
		
		 			if(!(Arrays.equals(fileMac, decryptor.getAuthenticationCode())))
		 			   throw new ZipException("stored authentication (mac) value does not match calculated one");

		 			//Get the real decrypted file
		 			gzRead = new ZipFile(tempDestFile);

					// The temp zip holds only the one entry started above, so its first entry is
					// the decrypted file.
					gzIs = gzRead.getInputStream((ZipEntry)gzRead.entries().nextElement());
					unzFos = new FileOutputStream(destFile.getPath());

					count = 0;
					while((count = gzIs.read(buf)) > 0)
						unzFos.write(buf, 0, count);
				}
            }
			catch (IOException ex)
			{
				// The destination is deleted only when existsOrig shows it was absent before this
				// call.
				tempDestFile.delete();
				if (existsOrig == false)
					destFile.delete();
				destFile = null;
				throw ex;
			}
			finally // dispose of all resources
			{
				if(zipFile != null)
					zipFile.close();
				if(gzRead != null)
					gzRead.close();

				if(unzFos != null)
		        {
					unzFos.close();
		        }
				if(gzIs != null)
				{
					gzIs.close();
				}
				if(destFile != null && callback.isCancelled())
				{
					destFile.delete();
					destFile = null;
				}
			}
			// Reached after a completed or cancelled copy; the error path has already deleted the
			// temp file.
			tempDestFile.delete();
		}
		else {
			return null;
		}
	
		return destFile;
	}
	
	/**
	 * Streams an unencrypted entry from the engine into the destination, pushing progress after
	 * every read; existsOrig is taken before prepareDestFile here.
	 */
	public File extractPlain(ArchiveEntryFile entry, ArchiveCallback callback)
			throws IOException {
		//Check to see if already exists at final location
		boolean existsOrig = false;

		File existsDestFile = getDestFile(entry, callback);
		if(existsDestFile.exists())
			existsOrig = true;

		File destFile = prepareDestFile(entry, callback);
		if (destFile == null){
			return null;
		}

		AesZipEntry ze = ((AesZipArchiveEntryFile)entry).getArchiveEntry();
	    InputStream is = null;
	    OutputStream destOs = null;

		try
		{
			if (engine == null){
				open();
			}
			if(ze == null)
				throw new IOException("IllegalArgument - Archive Entry is NULL");

			is = engine.openEntry(ze.getName(), callback);
			// A null stream or an early cancel writes nothing, yet the prepared destination file
			// is still returned.
			if (is != null && !callback.isCancelled())
			{
				destOs = LocalPathChecker.openOutputStream(destFile.getAbsolutePath());
				// The buffer size follows the entry's uncompressed size through
				// AesZipEngine.bufferSizeFor.
				int buffersize = AesZipEngine.bufferSizeFor(ze.getSize());
				byte [] buf = new byte[buffersize];

				int count = 0;
				while((count = is.read(buf)) > 0)
				{
					destOs.write(buf, 0, count);

					if(callback.isCancelled())
			        {
			        	break;
			        }

					bytesDone += count;
					callback.updateBytes(bytesDone);
				}
			}
        }
		catch (IOException ex)
		{
			if (existsOrig == false)
				destFile.delete();
			throw ex;
		}
		finally
		{
	        if(destOs != null)
	        {
	        	destOs.close();
	        }
	        if(is != null)
	        {
	        	is.close();
	        }

			// Only a cancellation after the entry stream was opened deletes the output.
			if (callback.isCancelled() && is != null)
				destFile.delete();

		}

		return destFile;
	}
	
	
	@Override
	protected Iterator<ArchiveEntryFile> entryIterator() {
		// Needs an open engine: the instance initializer calls engine.entries() as the iterator is
		// created, so a null engine throws NullPointerException there; remove() does nothing.
		return new Iterator<ArchiveEntryFile> () {
			Iterator<AesZipEntry> entries;
			{
				entries = engine.entries();
			}
			public ArchiveEntryFile nextEntry() {
				AesZipEntry entry = entries.next();
				return new AesZipArchiveEntryFile(
						entry);
			}
			@Override
			public boolean hasNext() {
				return entries.hasNext();
			}
			@Override
			public ArchiveEntryFile next() {
				return nextEntry();
			}
			@Override
			public void remove() {
				// Not supported
				
			}
			
		};
	}

	/**
	 * Checks password against the verifier stored before the first encrypted entry's data.
	 */
	@Override
	public boolean checkPassword(String password) {
		try {
			if (!isLoaded()) {
				load();
			}
			// An archive without encrypted entries accepts any password.
			ArchiveEntryFile entry = firstEncrypted(getRootFile());
			if (entry == null) {
				return true;
			}
			AesZipEntry ze = ((AesZipArchiveEntryFile) entry).getArchiveEntry();
			getEngine().selectEntry(ze);
			int offset = (int) (ze.getOffset() - ze.getHeader().getHeaderLength());
			// Only the decryptor's constructor is used, reading the same 16-byte iv and 2-byte
			// value as extractEncrypted; a rejected password or any other IOException, including
			// from load(), yields false, and the password is not stored.
			new AesZipDecryptor(password.getBytes("UTF-8"), engine.reader.readBytesAt(offset, 16),
					engine.reader.readBytesAt(offset + 16, 2));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Opens the archive again once it was closed: its page was left while entries of it wait to be
	 * copied out.
	 */
	public AesZipEngine getEngine() throws IOException
	{
		if (engine == null) {
			open();
		}
		return engine;
	}
}
