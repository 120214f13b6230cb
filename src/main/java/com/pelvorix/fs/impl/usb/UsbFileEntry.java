/*
 * Wraps a USB storage file as a file entry, copying its size, modification time and folder-or-file
 * type at construction, and keeps folder names without a trailing slash while folder paths end
 * with one.
 */
package com.pelvorix.fs.impl.usb;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;

import app.filetask.UsbStorageFile;

public class UsbFileEntry extends BaseFileEntry {
	private UsbStorageFile file = null;
	
	protected boolean readable = true;
	protected boolean writable = true;

	public UsbFileEntry(UsbStorageFile file, String parent) {
		super(parent);
		this.file = file;
		String fileName = file.getName();
		
		if (file.isDirectory()) {
			//目录名去除末尾"/"
			if (fileName.endsWith("/")) {
				fileName = fileName.substring(0, fileName.length() - 1);
			}
			
		}
		
		this.size = file.getLength();
		
		if (file.isDirectory()) {
			type = FileType.FOLDER;
		} else {
			type = FileType.FILE;
		}
		this.lastModified = file.lastModified();
		 // Runs after the type is set, so the overridden setName can see whether this entry is a
		 // folder.
		 setName(fileName);
	}
	
	@Override
	public void setName(String name) {
		// The slash is added only when a name was already set before this call, so renaming a
		// folder keeps both of its paths ending in "/".
		boolean doAppendSlash = this.name == null?false:true;
		super.setName(name);
		if (doAppendSlash && getType().isDirectory()) {
			//目录名末尾加上"/"
			if (!absolutePath.endsWith("/")) {    			// 完整路径
				absolutePath = absolutePath + "/";
    		}
			if (!path.endsWith("/")) {    			// 完整路径
    			path = path + "/";
    		}
		}		
	}	
	
	@Override
	public boolean isDirectory() {
		return type == FileType.FOLDER;
	}
	
	@Override
    protected boolean isExecutable() {
        return isWritable();
    }
    
    @Override
    protected boolean isWritable() {
        return readable;
    }
    
    @Override
    protected boolean isReadable() {
        return writable;
    }   
}
