/*
 * Loads an image resource off the main thread and applies it to a holder's ImageView. If the view
 * has since been given to a newer task, the result is dropped.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.telnonex.support.AppContext;

class DecodeDrawableTask extends AsyncTask<Void, Void, Void> {

  final ImageBindRunnable runnable;
  private Drawable drawable;

  DecodeDrawableTask(ImageBindRunnable runnable) {
    this.runnable = runnable;
    // Tagging the view with this task marks it as the latest load, and a later task replaces the
    // tag.
    runnable.holder.imageView.setTag(this);
  }

  @Override
  protected Void doInBackground(Void ... params) {
    return loadDrawable(params);
  }

  protected Void loadDrawable(Void ... params) {
    drawable = ResourcesCompat
        .getDrawable(AppContext.getContext().getResources(),
        runnable.item.getResourceId(), null);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    applyDrawable(result);
  }

  protected void applyDrawable(Void result) {
    super.onPostExecute(result);
    // A view that was rebound carries a newer task's tag, so stale results are discarded here.
    if (runnable.holder.imageView.getTag() != this) {
      return;
    }
    if (drawable instanceof BitmapDrawable) {
      // Bitmap resources are decoded again, downsampled toward the requested size, instead of
      // using the full-size drawable.
      runnable.holder.imageView.setImageBitmap(
          ImageHolder.decodeSampledBitmap(AppContext.getContext().getResources(),
              runnable.item.getResourceId(), runnable.reqWidth,
              runnable.reqHeight));
    } else {
      runnable.holder.imageView.setImageDrawable(drawable);
    }
  }
}
