package app.filetask;

import com.hierynomus.smbj.auth.AuthenticationContext;

/**
 * User, password and domain of an SMB2 login.
 */
public class SmbCredentials extends AuthenticationContext {

	public SmbCredentials(String username, char[] password, String domain) {
		super(username, password, domain);
	}
}
