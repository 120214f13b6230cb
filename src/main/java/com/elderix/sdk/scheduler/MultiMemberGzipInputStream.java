/*
 * Reads a series of concatenated gzip members as one stream. The first stream wraps the source in
 * a PushbackInputStream. When a member ends, input the inflater read past it is pushed back, and a
 * new member stream is built on the same source. The first stream then forwards later reads to
 * that member through next.
 */
package com.elderix.sdk.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class MultiMemberGzipInputStream extends GZIPInputStream {

    /**
     * Each later member points head at the first stream, so head.next always names the newest
     * member.
     */
    private MultiMemberGzipInputStream head;
    private MultiMemberGzipInputStream next;
    private boolean finished;
    private int bufferSize = -1;

    private MultiMemberGzipInputStream(MultiMemberGzipInputStream head)
        throws IOException {
        super(head.in);
        if (head.head != null) {
            head = head.head;
        }
        this.head = head;
        this.head.next = this;
    }


    private MultiMemberGzipInputStream(MultiMemberGzipInputStream head, int bufferSize)
        throws IOException {
        super(head.in, bufferSize);
        this.bufferSize = bufferSize;
        if (head.head != null) {
            head = head.head;
        }
        this.head = head;
        this.head.next = this;
    }


    public MultiMemberGzipInputStream(InputStream in)
        throws IOException {
        super(new PushbackInputStream(in, 1024));
    }


    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (finished) {
            return -1;
        } else if (next != null) {
            return next.read(b, off, len);
        }

        int ret = super.read(b, off, len);
        if (ret == -1) {
            // push back the bytes past this member's 8-byte trailer so the next member can read them
            int remaining = inf.getRemaining() - 8;
            if (remaining > 0) {
                ((PushbackInputStream)in).unread(buf, this.len - remaining, remaining);
            }
            else {
                // With nothing buffered past the trailer, a one-byte probe tells end of input from
                // a following member; the byte is pushed back for the next header.
                byte[] byteArr = new byte[1];
                int bytesRead = in.read(byteArr, 0, 1);
                if (bytesRead == -1) {
                    finished = true;
                    return -1;
                }
                ((PushbackInputStream)in).unread(byteArr, 0, 1);
            }

            MultiMemberGzipInputStream nextStream;
            if (bufferSize == -1) {
                // The new stream's superclass constructor parses the next member's header from the
                // pushed-back source, and the read continues there.
                nextStream = new MultiMemberGzipInputStream(this);
            }
            else {
                nextStream = new MultiMemberGzipInputStream(this, bufferSize);
            }
            return nextStream.read(b, off, len);
        }

        return ret;
    }
}
