/*
 * Splits a file name into its last extension and the part before it.
 */
package com.telnonex.crypto;

import com.telnonex.support.Logger;

public class FileNames {
  private static final Logger LOG = Logger.forClass(FileNames.class);
  private static final double[] scratchA = new double[4];
  private static final double[] scratchB = new double[4];

  public static String fileExtension(String filename) {
    int lastDot = filename.lastIndexOf('.');
    // Because of lastDot > 0, a leading dot is not an extension: ".profile" gives "", while
    // "a.tar.gz" gives ".gz" with the dot included.
    String fileExt = lastDot > 0 ? filename.substring(lastDot) : "";
    return fileExt;
  }

  public static String stripExtension(String filename) {
    String fileExt = fileExtension(filename);
    // Removes exactly the suffix found above, so "a.tar.gz" becomes "a.tar".
    String name = filename.substring(0, filename.length() - fileExt.length());
    return name;
  }
}
