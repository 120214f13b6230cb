package com.pelvorix.fs;

/**
 * Kinds of folder that have an icon of their own; IconHelper.getIconByName takes the key.
 */
public enum FolderType {
	FOLDER("folder"), STORAGE_FOLDER("storage_folder");

	private final String iconKey;

	FolderType(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getIconKey() {
		return iconKey;
	}
}
