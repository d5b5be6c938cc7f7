/*
 * Wraps an ordered, growable list of files in a Serializable holder. getFiles returns the live
 * list, so changes made through it show in count.
 */
package com.velradex.all.pip.frames.files;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class FileList implements Serializable
{
    private ArrayList<File> files;

    public FileList()
    {
        files = new ArrayList<>();
    }

    public ArrayList<File> getFiles()
    {
        return files;
    }

    public void addFile(File file)
    {
        files.add(file);
    }

    public int count()
    {
        return files.size();
    }
}
