package app.filetask;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.smbj.common.SMBApiException;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.Share;

import java.util.concurrent.TimeUnit;

/**
 * Sends raw SMB2 requests on a share of a session and waits for their answers.
 */
class SmbRequests {

	final Session session;
	final Share share;

	SmbRequests(Share share, Session session) {
		this.share = share;
		this.session = session;
	}

	SMB2Dialect dialect() {
		return session.getConnection().getNegotiatedProtocol().getDialect();
	}

	long sessionId() {
		return session.getSessionId();
	}

	long treeId() {
		return share.getTreeConnect().getTreeId();
	}

	/**
	 * The answer, which must be a success or one of the accepted statuses.
	 */
	<T extends SMB2Packet> T send(SMB2Packet request, NtStatus... accepted) {
		T response;
		try {
			response = session.<T>send(request).get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		NtStatus status = response.getHeader().getStatus();
		if (status != NtStatus.STATUS_SUCCESS) {
			for (NtStatus ok : accepted) {
				if (status == ok) {
					return response;
				}
			}
			throw new SMBApiException(response.getHeader(), "request failed");
		}
		return response;
	}
}
