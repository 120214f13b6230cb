/*
 * Mutable tree node holding an element's name, its slash-joined path, its trimmed text and its
 * child tags, which VastParser also uses to store attributes. Children keep insertion order, and
 * groupChildrenByName lets toJson turn repeated names into arrays.
 */
package app.filetask;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlTag {
	private String path;
	private String name;
	private ArrayList<XmlTag> children = new ArrayList<XmlTag>();
	
	private String text = null;
	
	public XmlTag(String path, String name) {
		this.path = path;
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void addChild(XmlTag child) {
		children.add(child);
	}
	
	/**
	 * Trims the input; null or blank input leaves the earlier text in place, while non-blank text
	 * replaces it.
	 */
	public void setText(String text) {
		if (text != null) {
			text = text.trim();
			if (!text.isEmpty()) {
				this.text = text;
			}
		}
	}
	
	public String getText() {
		return this.text;
	}
	
	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Within each list the children keep document order, but the order of names follows the
	 * HashMap and is unspecified.
	 */
	public HashMap<String, ArrayList<XmlTag>> groupChildrenByName() {
		HashMap<String, ArrayList<XmlTag>> map = new HashMap<String, ArrayList<XmlTag>>();
		
		for (XmlTag tag : children) {
			String name = tag.getName();
			ArrayList<XmlTag> list = map.get(name);
			if (list == null) {
				list = new ArrayList<XmlTag>();
				map.put(name, list);
			}
			list.add(tag);
		}
		
		return map;
	}
	
	public String getPath() {
		return this.path;
	}
	
	@Override
	public String toString() {
		return "XmlTag: " + name + ", " + children.size() + " children, Content: " + text;
	}
	
}
