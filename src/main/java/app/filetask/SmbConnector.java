package app.filetask;

import com.hierynomus.smbj.SMBClient;

/**
 * Connects to SMB2 servers.
 */
public class SmbConnector extends SMBClient {
}
