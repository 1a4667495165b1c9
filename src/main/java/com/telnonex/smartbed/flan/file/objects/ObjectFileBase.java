/*
 * Base for JSON-backed files: stores the user key and file name, reads file text from disk, and
 * keeps a JSON string that subclasses set. Subclasses supply the directory and the parsed objects;
 * here getFilePathFromUserDirectory, getObject and getObjectLazy return null.
 */
package com.telnonex.smartbed.flan.file.objects;

import com.telnonex.smartbed.flan.file.data.IObjectFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ObjectFileBase implements IObjectFile
{

    private final String userKey;
    private final String filename;
    private String jsonString;

    protected ObjectFileBase(String userKey, String filename)
    {
        this.userKey = userKey;
        this.filename = filename;
    }

    @Override
    public String getFileName()
    {
        return filename;
    }

    @Override
    public String getFileNameWithPathFromUserDirectory()
    {
        // Subclasses return a directory ending in a separator, so plain concatenation works, e.g.
        // sleepSummaries/day/ plus the name.
        return getFilePathFromUserDirectory() + filename;
    }

    @Override
    public String getFilePathFromUserDirectory()
    {
        return null;
    }

    /**
     * Returns null when the file is absent or an IOException occurs; otherwise the full text.
     */
    protected String readFile(String absoluteFilePath)
    {
        File file = new File(absoluteFilePath);
        if (!file.exists())
            return null;

        String json = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder stringBuilder = new StringBuilder();

            String receiveString = "";
            // readLine drops line terminators, so lines are joined with no separator; JSON still
            // parses since newlines only act as whitespace between tokens.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            fileInputStream.close();
            inputStreamReader.close();
            bufferedReader.close();

            json = stringBuilder.toString();

        } catch (IOException e) {
            return null;
        }

        return json;
    }

    @Override
    public Object getObject()
    {
        return null;
    }

    @Override
    public Object getObjectLazy()
    {
        return null;
    }

    public String getUserKey()
    {
        return userKey;
    }

    /**
     * Only subclasses set the text; getJsonString returns null until then.
     */
    protected void setJsonString(String jsonString)
    {
        this.jsonString = jsonString;
    }

    @Override
    public String getJsonString()
    {
        return jsonString;
    }
}
