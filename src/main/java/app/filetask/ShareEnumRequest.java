package app.filetask;

import jcifs.dcerpc.msrpc.srvsvc;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.ndr.NdrObject;

public class ShareEnumRequest extends DcerpcRequest {
    public int totalEntries;
    public String serverName;
    public int level;
    public NdrObject container;
    public int prefMaxLength;
    public int resumeHandle;
    public int winError;

    public ShareEnumRequest(String serverName, int level, NdrObject container, int prefMaxLength, int resumeHandle, int winError) {
        this.serverName = serverName;
        this.level = level;
        this.container = container;
        this.prefMaxLength = prefMaxLength;
        this.resumeHandle = resumeHandle;
        this.winError = winError;
    }

    /**
     * Fields are written in wire order. level is written twice, matching the two longs that
     * decodeOut reads before the container pointer.
     */
    @Override
    public void encodeIn(NdrBuffer _dst) throws NdrException {
        NdrBuffer t = _dst;
        t.enc_ndr_referent(this.serverName, 1);
        if (this.serverName != null) {
            t.enc_ndr_string(this.serverName);
        }
        t.enc_ndr_long(this.level);
        t.enc_ndr_long(this.level);
        t.enc_ndr_referent(this.container, 1);
        if (this.container != null) {
            // Once a container is present, the later fields go to the deferred buffer instead of
            // _dst. resumeHandle follows prefMaxLength.
            t = t.deferred;
            this.container.encode(t);
        }
        t.enc_ndr_long(this.prefMaxLength);
        t.enc_ndr_long(this.resumeHandle);
    }

    @Override
    public int getOpnum() {
        // Operation number 15 selects this request within the pipe's interface.
        return 15;
    }

    @Override
    public void decodeOut(NdrBuffer _src) throws NdrException {
        NdrBuffer t = _src;
        this.level = t.dec_ndr_long();
        t.dec_ndr_long();
        if (t.dec_ndr_long() != 0) {
            if (this.container == null) {
                this.container = new srvsvc.ShareInfoCtr0();
            }
            t = t.deferred;
            this.container.decode(t);
        }
        this.totalEntries = t.dec_ndr_long();
        this.resumeHandle = t.dec_ndr_long();
        this.winError = t.dec_ndr_long();
    }

}
