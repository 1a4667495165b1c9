package com.telnonex.applications.serenity.widgets.holder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;

import java.util.ArrayList;

public class ImageHolder extends RecyclerView.ViewHolder {

  private ArrayList<Object> mItems;
  ImageView imageView;

  public ImageHolder(View itemView, ArrayList<Object> items) {
    super(itemView);
    mItems = items;
    imageView = (ImageView) itemView.findViewById(AppResources.Ids.item_image);
  }

  public void bind(int position, int width, int height) {
    Object item = mItems.get(position);
    imageView.setImageBitmap(null);
    if (item != null) {
      ImageItem imageItem = (ImageItem)item;
      imageView.setAdjustViewBounds(true);
      imageView.post(new ImageBindRunnable(this, imageItem, width, height));
    }
  }

  /**
   * Decodes the drawable resource, sampled down by a power of 2 towards the requested size.
   */
  public static Bitmap decodeSampledBitmap(Resources res,
                                                 int resId,
                                                 int reqWidth,
                                                 int reqHeight) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);

    // Calculate inSampleSize
    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  public static int calculateSampleSize(BitmapFactory.Options opt,
                                        int reqWidth,
                                        int reqHeight) {
    // Raw height and width of image
    final int height = opt.outHeight;
    final int width = opt.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) >= reqHeight
          && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

}
