package app.filetask;

import jcifs.dcerpc.msrpc.srvsvc;
import jcifs.smb.FileEntry;
import jcifs.smb.SmbShareInfo;

public class ShareListCall extends ShareEnumRequest {
    public ShareListCall(String server) {
        // Prepends the UNC prefix, so "fs1" becomes "\\fs1". It asks for level 1 and sets
        // prefMaxLength to -1.
        super("\\\\" + server, 1, new srvsvc.ShareInfoCtr1(), -1, 0, 0);
        packetType = 0;
        flags = 3;
    }

    /**
     * Expects container to still be a ShareInfoCtr1 after decoding. A count of 0 yields an empty
     * array.
     */
    public FileEntry[] getShares() {
        srvsvc.ShareInfoCtr1 ctr = (srvsvc.ShareInfoCtr1) this.container;
        ShareEntry[] entries = new ShareEntry[ctr.count];
        for (int i = 0; i < ctr.count; i++) {
            entries[i] = new ShareEntry(ctr.array[i]);
        }
        return entries;
    }

    class ShareEntry extends SmbShareInfo {
        ShareEntry(srvsvc.ShareInfo1 e) {
            this.netName = e.netname;
            this.type = e.type;
            this.remark = e.remark;
        }
    }

}
