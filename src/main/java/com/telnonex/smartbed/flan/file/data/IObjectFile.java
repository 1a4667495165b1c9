/*
 * Contract for a stored JSON file: its name, relative paths, raw text and parsed forms.
 */
package com.telnonex.smartbed.flan.file.data;

public interface IObjectFile
{
    String getFileName();
    String getFileNameWithPathFromUserDirectory();
    String getFilePathFromUserDirectory();
    String getJsonString();

    Object getObject();
    Object getObjectLazy();
}
