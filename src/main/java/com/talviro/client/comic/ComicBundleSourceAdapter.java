/*
 * Reads the pages of an owned comic from its zip file. open() lists the entries once, sorts them
 * and keeps the archive open. loadComicPage then decodes pages from it by index until close().
 * getMetadata uses its own short-lived ZipFile, so it works whether or not open() has run. Each
 * listing and each decoded page is also passed to the listener, when one is set.
 */
package com.talviro.client.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.Gson;
import com.talviro.client.Ownership;
import com.talviro.logging.Logger;
import com.talviro.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An owned comic bundle: a zip archive whose image entries, in name order, are the pages, and an
 * optional metadata.json entry that describes the comic.
 */
public class ComicBundleSourceAdapter implements IMyComicSourceAdapter
{
    public static final String METADATA_ENTRY = "metadata.json";

    /**
     * The bundle's metadata, named as the server's metadata names it. A non-zero horizontal_fades
     * marks the wide format.
     */
    public static class Metadata
    {
        /**
         * Gson fills fields by name, so the JSON key must match exactly. A bundle without the key
         * leaves 0, which is not wide.
         */
        int horizontal_fades;

        public boolean isWideFormat()
        {
            return horizontal_fades != 0;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ComicBundleSourceAdapter.class);

    private final File mFile;
    private ZipFile mZip;
    private final ArrayList<String> mPages = new ArrayList<String>();
    private Metadata mMetadata;
    private Ownership mOwnership;
    private ComicMode mMode;
    private IComicSourceListener mListener;

    public ComicBundleSourceAdapter(File file)
    {
        mFile = file;
    }

    public void setOwnership(Ownership ownership)
    {
        mOwnership = ownership;
    }

    public void setComicMode(ComicMode mode)
    {
        mMode = mode;
    }

    public void setComicSourceListener(IComicSourceListener listener)
    {
        mListener = listener;
    }

    /**
     * Read from the bundle on first call. A bundle that can't be read, or has no metadata entry,
     * gives empty metadata; open() reports the unreadable bundle.
     */
    public Metadata getMetadata()
    {
        // Cached after the first call, so a failed read is not retried.
        if (mMetadata == null)
        {
            mMetadata = new Metadata();
            try (ZipFile zip = new ZipFile(mFile))
            {
                ZipEntry entry = zip.getEntry(METADATA_ENTRY);
                if (entry != null)
                {
                    mMetadata = new Gson().fromJson(new InputStreamReader(zip.getInputStream(entry), "UTF-8"), Metadata.class);
                }
            }
            catch (IOException e)
            {
                LOG.error("no metadata in %s: %s", mFile, e.getMessage());
            }
        }
        return mMetadata;
    }

    @Override
    public void open() throws IOException
    {
        // Kept open so that page loads can read entries without reopening the archive.
        mZip = new ZipFile(mFile);
        Enumeration<? extends ZipEntry> entries = mZip.entries();
        while (entries.hasMoreElements())
        {
            ZipEntry entry = entries.nextElement();
            // Every other file entry counts as a page, whatever its type.
            if (!entry.isDirectory() && !METADATA_ENTRY.equals(entry.getName()))
            {
                mPages.add(entry.getName());
            }
        }
        // The sort compares names as plain strings, so "p10.jpg" comes before "p2.jpg". Page names
        // need zero padding, such as "p02", to read in order.
        Collections.sort(mPages);
        if (mListener != null)
        {
            mListener.onComicSourceUpdated(this);
        }
    }

    @Override
    public void close() throws IOException
    {
        if (mZip != null)
        {
            mZip.close();
        }
    }

    @Override
    public int getImageCount()
    {
        return mPages.size();
    }

    @Override
    public Bitmap loadComicPage(int index)
    {
        Bitmap bitmap = null;
        // index must lie in 0 to getImageCount()-1. Outside that range, mPages.get throws, and
        // that exception is not caught here.
        try (InputStream in = mZip.getInputStream(mZip.getEntry(mPages.get(index))))
        {
            // BitmapFactory returns null for data it cannot decode. The listener is still told,
            // with that null.
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (IOException | IllegalStateException e)
        {
            LOG.error("error reading page %d: %s", index, e.getMessage());
        }
        if (mListener != null)
        {
            mListener.onBitmapLoaded(index, bitmap);
        }
        return bitmap;
    }

    @Override
    public Uri getImageURI(int index)
    {
        // Pages here are decoded by loadComicPage, so under the interface's contract there is no
        // URI.
        return null;
    }

    @Override
    public void onOpenFinished(boolean success)
    {
    }
}
