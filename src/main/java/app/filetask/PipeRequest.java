package app.filetask;

import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;

/**
 * The bind PDU that opens the binding's interface on a pipe; its acknowledgement tells whether the
 * server accepted the interface and NDR.
 */
public class PipeRequest extends DcerpcRequest {

	private final DcerpcBinding binding;
	private final int maxFragment;

	public PipeRequest(DcerpcBinding binding, DcerpcCall call) {
		this.binding = binding;
		this.maxFragment = call.fragmentSize;
		this.packetType = 11;
	}

	@Override
	public int getOpnum() {
		return 0;
	}

	@Override
	public void encodeIn(NdrBuffer buffer) throws NdrException {
		buffer.enc_ndr_short(maxFragment);
		buffer.enc_ndr_short(maxFragment);
		buffer.enc_ndr_long(0);
		buffer.enc_ndr_small(1);
		buffer.enc_ndr_small(0);
		buffer.enc_ndr_short(0);
		buffer.enc_ndr_short(0);
		buffer.enc_ndr_small(1);
		buffer.enc_ndr_small(0);
		binding.uuid.encode(buffer);
		buffer.enc_ndr_short(binding.major);
		buffer.enc_ndr_short(binding.minor);
		DCERPC_UUID_SYNTAX_NDR.encode(buffer);
		buffer.enc_ndr_long(2);
	}

	/**
	 * A rejected presentation context becomes the result, so getException reports it.
	 */
	@Override
	public void decodeOut(NdrBuffer buffer) throws NdrException {
		buffer.dec_ndr_short();
		buffer.dec_ndr_short();
		buffer.dec_ndr_long();
		int secondaryAddress = buffer.dec_ndr_short();
		buffer.advance(secondaryAddress);
		buffer.align(4);
		buffer.dec_ndr_small();
		buffer.align(4);
		result = buffer.dec_ndr_short();
		buffer.dec_ndr_short();
		buffer.advance(20);
	}
}
