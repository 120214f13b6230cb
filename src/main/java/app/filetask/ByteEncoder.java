package app.filetask;

/**
 * Turns bytes into text for a line protocol.
 */
public interface ByteEncoder {
	String encode(byte[] bytes);
}
