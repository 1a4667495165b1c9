/*
 * Holds the string shown by one text row.
 */
package com.telnonex.applications.serenity.widgets.holder;

public class TextItem {

  private String text;

  public TextItem(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
