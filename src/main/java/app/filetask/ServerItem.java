/*
 * A server list entry whose identity for equals and hashCode is its id string.
 */
package app.filetask;

import android.text.TextUtils;

public class ServerItem extends ListItem {
	public String id;

	public boolean hasId() {
		return !TextUtils.isEmpty(id);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof ServerItem) {
			ServerItem item = (ServerItem)o;
			// Items with a null id equal only themselves, which is consistent with hashCode
			// returning 0.
			return item.id != null && id != null && item.id.equals(id);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
