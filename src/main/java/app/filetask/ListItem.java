/*
 * Base for list entries: holds display texts and icons plus type and extra metadata set through
 * setters.
 */
package app.filetask;

import android.graphics.drawable.Drawable;

public abstract class ListItem {
	public String name;
	public String path;
	
	protected String type;
	/**
	 * Parallel arrays; the setters keep the given array references as they are.
	 */
	protected String[] extras;
	protected String[] extraValues;
	
	public String title;
	public String subtitle;
	public Drawable selectedIcon;
	public Drawable icon;
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setExtras(String[] extras) {
		this.extras = extras;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setExtraValues(String[] extraValues) {
		this.extraValues = extraValues;
	}
}
