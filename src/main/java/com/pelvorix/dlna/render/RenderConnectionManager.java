/*
 * ConnectionManager for the renderer whose sink protocol list gets one ProtocolInfo per entry in
 * the static MIME list. That list holds only the wildcard type, so the renderer advertises that it
 * accepts any content.
 */
package com.pelvorix.dlna.render;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.util.MimeType;

public class RenderConnectionManager extends ConnectionManagerService {

	protected static final List<MimeType> supportedMimeTypes = new ArrayList<MimeType>();
	static {

		supportedMimeTypes.clear();

		supportedMimeTypes.add(new MimeType("*", "*"));

	}

	public RenderConnectionManager() {
		registerProtocolInfo();
	}

	private void registerProtocolInfo() {

		for (MimeType mimeType : supportedMimeTypes) {
			try {
				sinkProtocolInfo.add(new ProtocolInfo(mimeType));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
