package com.talviro.client.comic;

import android.net.Uri;

import java.util.List;

/**
 * A reading position: the mode and the page index. It is stored as a URI string such as
 * "comic://bookmark/PAGE/3", which fromURIString reads back.
 */
public class ComicBookmark
{
    private final ComicMode mMode;
    private int mIndex;

    private ComicBookmark(ComicMode mode, int index)
    {
        mMode = mode;
        mIndex = index;
    }

    public static ComicBookmark fromModeAndIndex(ComicMode mode, int index)
    {
        return new ComicBookmark(mode, index);
    }

    public static ComicBookmark fromURIString(String bookmark)
    {
        List<String> segments = Uri.parse(bookmark).getPathSegments();
        return new ComicBookmark(ComicMode.valueOf(segments.get(0)), Integer.parseInt(segments.get(1)));
    }

    public String asBookmarkString()
    {
        return new Uri.Builder().scheme("comic").authority("bookmark").appendPath(mMode.name()).appendPath(String.valueOf(mIndex)).toString();
    }

    public ComicMode getMode()
    {
        return mMode;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public void setIndex(int index)
    {
        mIndex = index;
    }
}
