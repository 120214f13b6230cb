package com.pelvorix.android.ui.topclassify;

import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import java.util.List;

/**
 * Read-only named file entry that also carries paging data: a total, the current page, a list of
 * page entries, a label and a category number, each set through its own setter.
 */
public class ClassifyEntry extends NamedFileEntry {
	private int total;
	private int page;
	private List<FsEntry> pages;
	private String label;
	private int category;

	public ClassifyEntry(String path) {
		super(path);
	}

	/**
	 * Only this constructor sets total; the one-argument form leaves it at 0.
	 */
	public ClassifyEntry(String path, int total) {
		this(path);
		this.total = total;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPages(List<FsEntry> pages) {
		this.pages = pages;
	}

	public int getPage() {
		return this.page;
	}

	/**
	 * Reports the entry as neither writable nor executable, whatever the path.
	 */
	@Override
	protected boolean isWritable() {
		return false;
	}

	@Override
	protected boolean isExecutable() {
		return false;
	}

	public int getTotal() {
		return this.total;
	}

	public List<FsEntry> getPages() {
		return this.pages;
	}

	public String getLabel() {
		return this.label;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return this.category;
	}
}
