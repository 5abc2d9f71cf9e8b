package com.talviro.client.comic;

/**
 * A source that the reader opens, and tells when that open has ended.
 */
public interface IMyComicSourceAdapter extends IComicSourceAdapter
{
    void onOpenFinished(boolean success);
}
