/*
 * Keeps the user's comics and their uviews in one SQLite file, with a table for each. Its three
 * tables are created together the first time the file is opened. Every query and write opens the
 * database and closes the helper in a finally block, so nothing stays open between calls. Results
 * are copied out of the cursor into plain objects before it closes.
 */
package com.talviro.client.my;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talviro.client.my.db.MyComic;
import com.talviro.client.my.db.MyComicsDB;
import com.talviro.client.my.db.MyComicsTable;
import com.talviro.client.my.db.UViewDetails;
import com.talviro.client.my.db.UViewDetailsTable;
import com.talviro.client.my.db.UViewList;
import com.talviro.client.my.db.UViewsTable;
import com.talviro.client.store.db.AbstractTable;

import java.util.ArrayList;

/**
 * The user's comics and their uviews, in my_comics.db. Each call opens the database and closes it
 * again when done.
 */
public class MyComicsModel extends SQLiteOpenHelper
{
    public MyComicsModel(Context context)
    {
        // Creating the helper opens nothing. The file is opened, and on first use created, by the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, MyComicsDB.DB_NAME, null, MyComicsDB.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper runs this only when the file does not yet exist.
        AbstractTable.createTable(db, MyComicsTable.TABLE, MyComicsTable.FULL_PROJECTION);
        AbstractTable.createTable(db, UViewsTable.TABLE, UViewsTable.FULL_PROJECTION);
        AbstractTable.createTable(db, UViewDetailsTable.TABLE, UViewDetailsTable.FULL_PROJECTION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * The comic with that bundle name, or null when the user has none.
     */
    public MyComic getComicByBundleName(String bundleName)
    {
        // The bundle name goes in as a bound argument, so quotes in it cannot break the query.
        try (Cursor cursor = getReadableDatabase().query(MyComicsTable.TABLE, MyComicsTable.FULL_PROJECTION, MyComicsTable.BUNDLE_NAME + " = ?", new String[] { bundleName }, null, null, null))
        {
            // moveToFirst is false for an empty result, which gives null. Of several matching
            // rows, only the first is read.
            return cursor.moveToFirst() ? MyComicsTable.fromCursor(cursor) : null;
        }
        finally
        {
            // The try-with-resources closes the cursor before this finally block closes the
            // helper, so the row is read before the database goes away.
            close();
        }
    }

    /**
     * Writes the comic's row again, its bookmark with it.
     */
    public void update(MyComic comic)
    {
        try
        {
            // Every row with this bundle name is overwritten. With no matching row nothing is
            // written, because update does not insert.
            getWritableDatabase().update(MyComicsTable.TABLE, MyComicsTable.asValues(comic), MyComicsTable.BUNDLE_NAME + " = ?", new String[] { comic.getBundleName() });
        }
        finally
        {
            close();
        }
    }

    public void delete(MyComic comic)
    {
        try
        {
            getWritableDatabase().delete(MyComicsTable.TABLE, MyComicsTable.BUNDLE_NAME + " = ?", new String[] { comic.getBundleName() });
        }
        finally
        {
            close();
        }
    }

    /**
     * The community uviews of the comic with that bundle name, by name.
     */
    public ArrayList<UViewList> checkForUviews(String bundleName)
    {
        ArrayList<UViewList> uviews = new ArrayList<UViewList>();
        // Uviews are matched on their product id, which holds the comic's bundle name.
        try (Cursor cursor = getReadableDatabase().query(UViewsTable.TABLE, UViewsTable.FULL_PROJECTION, UViewsTable.PRODUCTID + " = ?", new String[] { bundleName }, null, null, UViewsTable.DEFAULT_SORT_ORDER))
        {
            while (cursor.moveToNext())
            {
                uviews.add(UViewsTable.fromCursor(cursor));
            }
        }
        finally
        {
            close();
        }
        // Empty, not null, when the comic has no uviews.
        return uviews;
    }

    /**
     * The frames stored under that uview id, in page order and, within a page, in frame order.
     */
    public ArrayList<UViewDetails> getUViewFrameDetails(String uviewId)
    {
        ArrayList<UViewDetails> frames = new ArrayList<UViewDetails>();
        // The order is by page, then by frame. Rows (page 2, frame 0), (1, 3) and (1, 1) come back
        // as (1, 1), (1, 3), (2, 0).
        try (Cursor cursor = getReadableDatabase().query(UViewDetailsTable.TABLE, UViewDetailsTable.FULL_PROJECTION, UViewDetailsTable.REQUEST_UVIEW_ID + " = ?", new String[] { uviewId }, null, null, UViewDetailsTable.PAGE_INDEX + ", " + UViewDetailsTable.FRAME_INDEX))
        {
            while (cursor.moveToNext())
            {
                frames.add(UViewDetailsTable.fromCursor(cursor));
            }
        }
        finally
        {
            close();
        }
        return frames;
    }
}
