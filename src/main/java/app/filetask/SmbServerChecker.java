package app.filetask;

import com.pelvorix.android.pop.AppSettings;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

/**
 * Checks an SMB address before it is saved: 0 when it can be reached, -1 when it is no network
 * path (unknown host, nothing listening, no such share), -2 when the server refuses the
 * credentials.
 */
public class SmbServerChecker {
    public static int checkServer(String url) {
        try {
            return new SmbFile(url).exists() ? 0 : -1;
        } catch (SmbAuthException e) {
            return -2;
        } catch (Exception e) {
            return -1;
        }
    }

    // The server answered with these credentials: a listing cached under older ones is stale.
    public static void onServerVerified(String url) {
        AppSettings.getInstance().setTokenChanged(url, true);
    }
}
