package app.filetask;

import java.io.IOException;

import jcifs.dcerpc.DcerpcConstants;
import jcifs.dcerpc.DcerpcException;
import jcifs.dcerpc.ndr.NdrBuffer;

/**
 * Base for DCE/RPC calls over a byte transport. Subclasses supply writeBytes, receive and
 * exchange. The bind happens lazily on the first call().
 */
public abstract class DcerpcCall implements DcerpcConstants {
    /**
     * Static, so all call objects draw request ids from this one counter.
     */
    private static int nextCallId = 1;
    protected DcerpcBinding binding;
    protected int bufferSize = 4280;
    protected int fragmentSize = bufferSize;
    protected int bound = 0;

    public void bind() {
        int callId;
        DcerpcRequest request;
        byte[] outBuffer;
        NdrBuffer ndrBuffer;
        NdrBuffer responseBuffer;
        try {
            synchronized (this) {
                try {
                    // Set before the bind exchange. It is reset to 0 on IOException, so the next
                    // call() tries to bind again.
                    bound = 1;
                    request = new PipeRequest(binding, this);
                    outBuffer = new byte[bufferSize];
                    ndrBuffer = new NdrBuffer(outBuffer, 0);
                    request.flags = 3;
                    callId = nextCallId++;
                    request.callId = callId;
                    request.encode(ndrBuffer);
                    request.length = ndrBuffer.getLength();
                    writeBytes(outBuffer, 0, ndrBuffer.getLength());
                    // Null is passed as the buffer; SrvsvcPipeCall ignores the argument.
                    responseBuffer = new NdrBuffer(receive(null), 0);
                    request.decode(responseBuffer);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    bound = 0;
                    throw ex;
                }
            }
        } catch (Throwable t) {
            // Checked exceptions such as IOException escape here even though the method declares
            // none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Binds on first use, then sends the request in one exchange and decodes the reply into the
     * same request object. A server fault is thrown as DcerpcException.
     */
    public void call(DcerpcRequest request) {
        try {
            if (bound == 0) {
                bind();
            }
            byte[] outBuffer = new byte[bufferSize];
            NdrBuffer ndrBuffer = new NdrBuffer(outBuffer, 0);
            request.flags = 3;
            int callId = nextCallId++;
            request.callId = callId;
            request.encode(ndrBuffer);
            // Encoding must fit in bufferSize (4280) bytes. exchange receives an array trimmed to
            // exactly the encoded length.
            byte[] dst = new byte[ndrBuffer.getLength()];
            System.arraycopy(outBuffer, 0, dst, 0, ndrBuffer.getLength());
            byte[] inBuffer = exchange(dst);
            NdrBuffer responseBuffer = new NdrBuffer(inBuffer, 0);
            request.decode(responseBuffer);
            DcerpcException ex = request.getException();
            if (ex != null) {
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected abstract void writeBytes(byte[] buf, int offset, int length);

    protected abstract byte[] exchange(byte[] buf);

    public abstract void close();

    protected abstract byte[] receive(byte[] buf);

    @Override
    public String toString() {
        return this.binding.toString();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
