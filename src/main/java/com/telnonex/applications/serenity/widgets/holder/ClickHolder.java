package com.telnonex.applications.serenity.widgets.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that only reacts to clicks. Spacer and hairline rows pass a null listener and stay inert.
 */
public class ClickHolder extends RecyclerView.ViewHolder {

  public ClickHolder(View.OnClickListener listener, View itemView) {
    super(itemView);
    if (listener != null) {
      itemView.setOnClickListener(listener);
    }
  }

}
