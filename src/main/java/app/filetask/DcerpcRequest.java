package app.filetask;

import jcifs.dcerpc.DcerpcConstants;
import jcifs.dcerpc.DcerpcException;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.ndr.NdrObject;

/**
 * A DCE/RPC PDU (version 5.0, little endian, no authentication): the common header, and for a
 * request (packet type 0) the allocation hint, context id and operation number before the
 * operation's own arguments. A response carries the results, a fault its status.
 */
public abstract class DcerpcRequest extends NdrObject implements DcerpcConstants {

	public int packetType = 0;
	public int flags;
	public int length;
	public int callId;
	public int result = 0;

	public abstract int getOpnum();

	public abstract void encodeIn(NdrBuffer buffer) throws NdrException;

	public abstract void decodeOut(NdrBuffer buffer) throws NdrException;

	public DcerpcException getException() {
		return result == 0 ? null : new DcerpcException("DCERPC fault 0x" + Integer.toHexString(result));
	}

	@Override
	public void encode(NdrBuffer buffer) throws NdrException {
		int start = buffer.getIndex();
		int hintIndex = 0;
		buffer.advance(16);
		if (packetType == 0) {
			hintIndex = buffer.getIndex();
			buffer.enc_ndr_long(0);
			buffer.enc_ndr_short(0);
			buffer.enc_ndr_short(getOpnum());
		}
		encodeIn(buffer);
		length = buffer.getIndex() - start;
		if (packetType == 0) {
			buffer.setIndex(hintIndex);
			buffer.enc_ndr_long(length - hintIndex);
		}
		buffer.setIndex(start);
		buffer.enc_ndr_small(5);
		buffer.enc_ndr_small(0);
		buffer.enc_ndr_small(packetType);
		buffer.enc_ndr_small(flags);
		buffer.enc_ndr_long(0x10);
		buffer.enc_ndr_short(length);
		buffer.enc_ndr_short(0);
		buffer.enc_ndr_long(callId);
		buffer.setIndex(start + length);
	}

	/**
	 * Reads a response (2), bind acknowledgement (12) or fault (3).
	 */
	@Override
	public void decode(NdrBuffer buffer) throws NdrException {
		buffer.dec_ndr_small();
		buffer.dec_ndr_small();
		int type = buffer.dec_ndr_small();
		flags = buffer.dec_ndr_small();
		if (buffer.dec_ndr_long() != 0x10) {
			throw new NdrException("data representation not supported");
		}
		length = buffer.dec_ndr_short();
		if (buffer.dec_ndr_short() != 0) {
			throw new NdrException("DCERPC authentication not supported");
		}
		callId = buffer.dec_ndr_long();
		if (type == 2 || type == 3) {
			buffer.dec_ndr_long();
			buffer.dec_ndr_short();
			buffer.dec_ndr_short();
		}
		if (type == 3) {
			result = buffer.dec_ndr_long();
		} else {
			decodeOut(buffer);
		}
	}
}
