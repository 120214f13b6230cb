/*
 * A node in a string-keyed tree; each node maps keys to child nodes and may hold a list of
 * entries. New nodes start expanded. clear drops both the children and the entries.
 */
package app.filetask;

import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeNode {
	private Map<String, TreeNode> children;
	public boolean expanded;
	private List<FsEntry> files;
    /**
     * One list shared by every node, so callers must not add to what getFiles returns for a node
     * with no files set.
     */
    private static final List<FsEntry> emptyFiles = new ArrayList<FsEntry>();
	public TreeNode() {
		children = new HashMap<String, TreeNode>();
		expanded = true;
	}
	

	public TreeNode getChild(String key) {
		return children.get(key);
	}

	public void putChild(String key, TreeNode node) {
		children.put(key, node);
	}

	public TreeNode removeChild(String key) {
		return children.remove(key);
	}

	public void clear() {
		children.clear();
		files = null;
	}

	public Collection<TreeNode> getChildren() {
		// Live view of the map; iteration follows HashMap order, not insertion order.
		return children.values();
	}
	
	public List<FsEntry> getFiles() {
		return files == null ? emptyFiles : files;
	}
	
	public void setFiles(List<FsEntry> f) {
		files = f;
	}
}
