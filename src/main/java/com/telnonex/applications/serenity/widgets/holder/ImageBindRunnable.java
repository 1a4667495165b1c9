/*
 * Starts an image decode later: when run, it hands its holder, item and target size to a new
 * DecodeDrawableTask and executes it.
 */
package com.telnonex.applications.serenity.widgets.holder;

class ImageBindRunnable implements Runnable {

  final ImageHolder holder;
  final ImageItem item;
  final int reqWidth;
  final int reqHeight;

  ImageBindRunnable(ImageHolder holder, ImageItem item, int reqWidth, int reqHeight) {
    this.holder = holder;
    this.item = item;
    this.reqWidth = reqWidth;
    this.reqHeight = reqHeight;
  }

  @Override
  public void run() {
    DecodeDrawableTask drawableTask = new DecodeDrawableTask(this);
    drawableTask.execute();
  }
}
