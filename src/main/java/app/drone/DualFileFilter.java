/*
 * Combines FileFilter and FilenameFilter so one object works with either File.listFiles overload.
 */
package app.drone;

import java.io.FileFilter;
import java.io.FilenameFilter;

public abstract interface DualFileFilter
  extends FileFilter, FilenameFilter
{}
