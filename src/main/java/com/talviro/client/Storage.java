/*
 * Builds the paths of comic files under external storage, refusing when the storage is not
 * mounted.
 */
package com.talviro.client;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Where the owned comic bundles are kept: the comics folder of external storage.
 */
public class Storage
{
    private static final String COMICS_DIR = "comics";

    /**
     * Checks the storage state, then names the file: "a.zip" gives <external
     * storage>/comics/a.zip. The folder is not created.
     */
    public File getFile(String name) throws IOException
    {
        assertAvailable();
        return new File(getExternalComicsStorageDir(), name);
    }

    public static void assertAvailable() throws IOException
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            throw new IOException("external storage is not available");
        }
    }

    public static File getExternalComicsStorageDir()
    {
        return new File(Environment.getExternalStorageDirectory(), COMICS_DIR);
    }
}
