/*
 * Builds a RecyclerView's rows from a typed array resource and maps each row to a layout and a
 * holder. loadItems sorts every entry into an image, hairline, spacer or text row and may add one
 * trailing fallback row. getItemViewType then gets the view type from the object stored at each
 * position, and onCreateViewHolder and onBindViewHolder act on that type. The item list is shared
 * with the text and image holders, and loadItems does not notify the RecyclerView itself.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.LocalizedResources.TextReplacer;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.support.AppContext;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Markers for hairline and spacer rows
  private static final Object hairlineMarker = new Object();
  /**
   * Identity markers: getItemViewType compares them with ==, so only these exact instances give
   * spacer and hairline rows.
   */
  private static final Object spacerMarker = new Object();

  /**
   * Layout for image rows. It defaults to rv_image and can be changed with setItemLayoutId before
   * holders are created.
   */
  private int itemLayoutId;
  private ArrayList items;
  private final boolean leadingHeader;
  /**
   * Zero turns off the trailing fallback row.
   */
  private final int fallbackLayoutId;
  private View.OnClickListener mClickListener;
  private ScreenFragment mFragment;

  /**
   * View types 0 to 5; anything that no specific type matches, including the trailing Integer row,
   * becomes viewTypeDefault.
   */
  private final int viewTypeFirstText = 0;
  private final int viewTypeText = 1;
  private final int viewTypeImage = 2;
  private final int viewTypeDefault = 3;
  private final int viewTypeSpacer = 4;
  private final int viewTypeHairline = 5;

  public ListAdapter(boolean leadingHeader, int fallbackLayoutId,
                     View.OnClickListener clickListener, ScreenFragment fragment) {
    items = new ArrayList();
    itemLayoutId = AppResources.Layouts.rv_image;
    this.leadingHeader = leadingHeader;
    this.fallbackLayoutId = fallbackLayoutId;
    mClickListener = clickListener;
    mFragment = fragment;
  }

  public void loadItems(TypedArray arr) {

    items.clear();
    // TextReplacer may be null; texts are then used unchanged
    TextReplacer textReplacer = TextReplacer.getInstance();

    int i;
    TypedValue value = new TypedValue();
    for (i = 0; i < arr.length(); i++) {
      arr.getValue(i, value);
      // Entries without a string value, such as plain integers or colors, add no row. A drawable
      // or layout reference resolves to its file path, for example res/drawable/x.png, which is
      // what the checks below match.
      if (value.string != null) {
        String itemString = value.string.toString();
        if (itemString.contains("res/drawable")) {
          items.add(new ImageItem(value.resourceId));
        } else if (itemString.contains("res/layout/rv_hairline")) {
            items.add(hairlineMarker);
        } else if (itemString.contains("res/layout/rv_spacer")) {
            items.add(spacerMarker);
        } else {
          if (textReplacer != null) itemString = textReplacer.applyReplacements(itemString);
          items.add(new TextItem(itemString));
        }
      }
    }

    // A trailing row for the fallback layout, holding the entry count
    if (fallbackLayoutId != 0) {
      // After the loop i equals arr.length(). With 3 entries this adds Integer 3, giving up to 4
      // rows, and the number stays 3 even if some entries were skipped.
      items.add(i);
    }
  }

  @Override
  public int getItemViewType(int position) {
    Object item = items.get(position);
    if (item instanceof TextItem) {
      // With leadingHeader set, the first text item gets its own layout
      return leadingHeader && position == 0 ? viewTypeFirstText : viewTypeText;
    } else if (item instanceof ImageItem) {
      return viewTypeImage;
    } else if (item == spacerMarker) {
      return viewTypeSpacer;
    } else if (item == hairlineMarker) {
      return viewTypeHairline;
    }
    // Anything else, including the trailing Integer, uses the fallback layout.
    return viewTypeDefault;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh = null;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v;

    if (viewType == viewTypeFirstText) {
      v = inflater.inflate(AppResources.Layouts.rv_first_text, parent, false);
      vh = new TextHolder(v, items);
    } else if (viewType == viewTypeText) {
      v = inflater.inflate(AppResources.Layouts.rv_text, parent, false);
      vh = new TextHolder(v, items);
    } else if (viewType == viewTypeImage) {
      v = inflater.inflate(itemLayoutId, parent, false);
      vh = new ImageHolder(v, items);
    } else if (viewType == viewTypeSpacer) {
      v = inflater.inflate(AppResources.Layouts.rv_spacer, parent, false);
      // Spacer and hairline rows get no click listener; only the fallback row receives
      // mClickListener.
      vh = new ClickHolder(null, v);
    } else if (viewType == viewTypeHairline) {
      v = inflater.inflate(AppResources.Layouts.rv_hairline, parent, false);
      vh = new ClickHolder(null, v);
    } else {
      v = inflater.inflate(fallbackLayoutId, parent, false);
      vh = new ClickHolder(mClickListener, v);
    }
    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Fallback, spacer and hairline rows need no binding, so only the text and image types are
    // handled.
    int vht = viewHolder.getItemViewType();
    if (vht == viewTypeFirstText || vht == viewTypeText) {
      ((TextHolder)viewHolder).bindText(position);
    } else if (vht == viewTypeImage) {

      ImageItem ii = (ImageItem)items.get(position);
      // Every image row spans the full screen width, and its height comes from the image's aspect
      // ratio.
      int width = (int) AppUtils.getScreenWidth(mFragment.getHostActivity());
      // Override the ViewHolder's LayoutParams to force a view height based upon real estate
      int height = computeImageHeight(width, AppContext.getContext().getResources(), ii.getResourceId());
      // Setting the size before the asynchronous decode keeps the row at its final height while
      // the image is still empty.
      viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
      ((ImageHolder)viewHolder).bind(position, width, height);
    }
  }

  public int computeImageHeight(int width, Resources res, int resId) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    // Only the bounds are decoded, so no pixels are allocated. Example: width 1080 for a 540x300
    // image gives a ratio of 2.0 and a height of 600, and the cast drops any fraction.
    double aspectRatio = ((double)width) / options.outWidth;
    int height = (int)(options.outHeight * aspectRatio);
    return height;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setItemLayoutId(int itemLayoutId) {
    this.itemLayoutId = itemLayoutId;
  }

}
