/*
 * Wraps an FTP data stream in a buffer of 8192 bytes and, on close, ends the transfer on its
 * FTPClient. It completes the pending command, logs out and disconnects. A failure flags a
 * ResumableFtpClient as broken.
 */
package app.filetask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FtpStream extends BufferedInputStream {
	public FTPClient client = null;
	
	public FtpStream(InputStream source, FTPClient client) {
		super(source, 8192);
		this.client = client;
	}

	@Override
	public void close() throws IOException {
		// a failed close or logout marks the connection as broken
		boolean terminated = false;
		try {
			super.close();
		}
		catch(IOException e){
			terminated = true;
			// The exception is rethrown only after the finally block has shut the client down.
			throw e;
		}
		finally {
			if(client != null){
				try{
					// Commons Net requires completePendingCommand after a data transfer before the
					// control connection accepts further commands.
					client.completePendingCommand();
					client.logout();
				}
				catch(IOException e){
					terminated = true;
				}
				if(terminated && client instanceof FtpClients.ResumableFtpClient){
					((FtpClients.ResumableFtpClient)client).broken = true;
				}
				// Disconnect is attempted even after a failed logout, and its errors are ignored.
				try{
					client.disconnect();
				}
				catch(IOException e){
				}
			}
		}
	}
}
