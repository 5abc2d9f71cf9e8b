package com.talviro.client.comic;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * The pages of one comic, from whatever holds them.
 */
public interface IComicSourceAdapter
{
    void open() throws IOException;

    void close() throws IOException;

    int getImageCount();

    /**
     * Decodes page index, or returns null where the source's pages are loaded by URI.
     */
    Bitmap loadComicPage(int index);

    /**
     * Where page index is loaded from, or null where the source decodes its pages itself.
     */
    Uri getImageURI(int index);
}
