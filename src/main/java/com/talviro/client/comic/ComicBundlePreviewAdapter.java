package com.talviro.client.comic;

import android.graphics.Bitmap;
import android.net.Uri;

import com.talviro.client.store.model.Comic;

import java.io.IOException;

/**
 * The preview pages of a store comic, loaded by URI. Their count and URIs come from the Comic from
 * the start, as the pager is attached before the open ends.
 */
public class ComicBundlePreviewAdapter implements IMyComicSourceAdapter
{
    private final Comic mComic;

    public ComicBundlePreviewAdapter(Comic comic)
    {
        mComic = comic;
    }

    /**
     * A comic without preview pages has nothing to show.
     */
    @Override
    public void open() throws IOException
    {
        if (getImageCount() == 0)
        {
            throw new IOException("no preview pages for " + mComic.getBundleName());
        }
    }

    @Override
    public void close()
    {
    }

    @Override
    public int getImageCount()
    {
        return mComic.getPreviewPages().size();
    }

    @Override
    public Bitmap loadComicPage(int index)
    {
        return null;
    }

    @Override
    public Uri getImageURI(int index)
    {
        return Uri.parse(mComic.getPreviewPages().get(index));
    }

    @Override
    public void onOpenFinished(boolean success)
    {
    }
}
