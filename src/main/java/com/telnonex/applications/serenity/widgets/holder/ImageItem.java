/*
 * Holds the resource id of one image row in the list.
 */
package com.telnonex.applications.serenity.widgets.holder;

public class ImageItem {

  private int mResourceId;

  public ImageItem(int resourceId) {
    mResourceId = resourceId;
  }

  public int getResourceId() {
    return mResourceId;
  }
}
