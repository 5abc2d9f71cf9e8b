/*
 * Told when a source's pages are listed and when each page decodes.
 */
package com.talviro.client.comic;

import android.graphics.Bitmap;

public interface IComicSourceListener
{
    void onComicSourceUpdated(IComicSourceAdapter newSource);

    void onBitmapLoaded(int index, Bitmap bitmap);
}
