/*
 * Holds an array of files and a current index, loads the current file through the loadFile hook,
 * returns files by position and removes one by absolute path.
 */
package com.pelvorix.android.widget;

import java.io.File;

public class FileSelection
{
  private File[] files;
  int index = 0;
  
  /**
   * Returns null here, so loadCurrent yields null unless this is overridden.
   */
  protected Object loadFile(File paramFile, String paramString)
  {
    return null;
  }
  
  /**
   * Clamps an index past the end to the last file before loading, so index 5 with 3 files becomes
   * 2.
   */
  public Object loadCurrent(String paramString)
  {
    if (getCount() == 0) {
      return null;
    }
    if (this.index >= getCount()) {
      this.index = (getCount() - 1);
    }
    return loadFile(this.files[this.index], paramString);
  }
  
  public boolean setFiles(File[] files)
  {
    this.files = files;
    return true;
  }
  
  public int getCount()
  {
    if (this.files == null) {
      return 0;
    }
    return this.files.length;
  }
  
  public void setIndex(int index)
  {
    this.index = index;
  }
  
  /**
   * Removes the first file whose absolute path equals path by copying the others into an array one
   * shorter, so removing b from [a, b, c] leaves [a, c]. With no match the array is left
   * unchanged.
   */
  public void removeFile(String path)
  {
    if (this.files == null) {
      return;
    }
    int i;
    for (i = 0; (i < this.files.length) && (!path.equals(this.files[i].getAbsolutePath())); i++) {}
    if (i == this.files.length) {
      return;
    }
    File[] arrayOfFile = new File[this.files.length - 1];
    for (int j = 0; j < i; j++) {
      arrayOfFile[j] = this.files[j];
    }
    for (int j = i + 1; j < this.files.length; j++) {
      arrayOfFile[(j - 1)] = this.files[j];
    }
    this.files = arrayOfFile;
  }
  
  public Object getItem(int position)
  {
    return this.files[position];
  }
  
  public File[] getFiles()
  {
    return this.files;
  }
}
