/*
 * Shows the text of the TextItem at a given position in the adapter's shared item list.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;

import java.util.ArrayList;

public class TextHolder extends RecyclerView.ViewHolder {

  private ArrayList<Object> mItems;
  private TextView textView;

  public TextHolder(View itemView, ArrayList<Object> items) {
    super(itemView);
    mItems = items;
    textView = (TextView) itemView.findViewById(AppResources.Ids.item_text);
  }

  public void bindText(int position) {
    // Expects a TextItem at the position; a null entry leaves the previous text on a recycled
    // view.
    Object item = mItems.get(position);
    if (item != null) {
      textView.setText(((TextItem)item).getText());
    }
  }

}
