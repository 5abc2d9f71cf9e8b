package com.talviro.client.comic.viewer;

import android.graphics.Bitmap;
import android.net.Uri;

import com.talviro.client.comic.IMyComicSourceAdapter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The pages of a streamed comic, loaded by URI as the server listed them. There is nothing to open
 * or close.
 */
public class ComicBundleOnDemandAdapter implements IMyComicSourceAdapter
{
    private final ArrayList<String> mPages;

    public ComicBundleOnDemandAdapter(ArrayList<String> pages)
    {
        mPages = pages;
    }

    @Override
    public void open() throws IOException
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public int getImageCount()
    {
        return mPages.size();
    }

    @Override
    public Bitmap loadComicPage(int index)
    {
        return null;
    }

    @Override
    public Uri getImageURI(int index)
    {
        return Uri.parse(mPages.get(index));
    }

    @Override
    public void onOpenFinished(boolean success)
    {
    }
}
