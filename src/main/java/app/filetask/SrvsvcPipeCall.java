package app.filetask;

import com.hierynomus.smbj.common.SMBApiException;
import com.hierynomus.smbj.transport.TransportException;

public class SrvsvcPipeCall extends DcerpcCall {

    SmbPipe pipe;
    SmbPipe.PipeHandle handle;

    /**
     * Opens the srvsvc pipe on the IPC$ share. A failed open is thrown as an unchecked exception.
     */
    public SrvsvcPipeCall(String server, SmbTree tree) {
        binding = new DcerpcBinding("ncacn_np", server);
        binding.setOption("endpoint", "\\PIPE\\srvsvc");
        pipe = (SmbPipe) tree.connectShare("IPC$");
        try {
            handle = pipe.open();
        } catch (TransportException e) {
            throw new IllegalStateException("Failed to open srvsvc pipe", e);
        } catch (SMBApiException e) {
            throw e;
        }
    }

    @Override
    protected void writeBytes(byte[] bytes, int offset, int length) {
        pipe.write(handle, bytes, offset, length);
    }

    @Override
    protected byte[] exchange(byte[] buf) {
        return pipe.transact(handle, buf);
    }

    @Override
    public void close() {
        // Clearing bound makes the next call() bind again before sending.
        bound = 0;
        pipe.closeHandle(handle);
        if (pipe != null) {
            pipe.close();
        }
    }

    @Override
    protected byte[] receive(byte[] buf) {
        return pipe.read(handle);
    }
}
