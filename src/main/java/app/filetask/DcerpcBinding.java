package app.filetask;

import jcifs.dcerpc.UUID;

/**
 * Where a DCE/RPC interface is reached: protocol, server and endpoint; the endpoint's pipe name
 * picks the interface (srvsvc) and its version.
 */
public class DcerpcBinding {

	String proto;
	String server;
	String endpoint;
	UUID uuid;
	int major;
	int minor;

	public DcerpcBinding(String proto, String server) {
		this.proto = proto;
		this.server = server;
	}

	public void setOption(String key, Object value) {
		if ("endpoint".equals(key)) {
			endpoint = value.toString();
			if (endpoint.toLowerCase().endsWith("\\srvsvc")) {
				uuid = new UUID("4b324fc8-1670-01d3-1278-5a47bf6ee188");
				major = 3;
				minor = 0;
			}
		}
	}

	@Override
	public String toString() {
		return proto + ":" + server + "[" + endpoint + "]";
	}
}
