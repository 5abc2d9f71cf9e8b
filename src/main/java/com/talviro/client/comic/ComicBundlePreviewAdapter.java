package com.talviro.client.comic;

import com.talviro.client.comic.viewer.ComicBundleOnDemandAdapter;
import com.talviro.client.store.model.Comic;

import java.io.IOException;

/**
 * The preview pages of a store comic, loaded by URI. Their count and URIs come from the Comic from
 * the start, as the pager is attached before the open ends.
 */
public class ComicBundlePreviewAdapter extends ComicBundleOnDemandAdapter
{
    private final Comic mComic;

    public ComicBundlePreviewAdapter(Comic comic)
    {
        super(comic.getPreviewPages());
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
}
