/*
 * Converts between MyComic objects and rows of the user's comics table, and names that table's
 * columns, URIs and types. asValues and fromCursor are inverses for every column except _ID, which
 * neither one copies.
 */
package com.talviro.client.my.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.talviro.client.store.db.AbstractTable;

/**
 * Maps MyComic to and from the "mycomics" table, one row per bundle name.
 */
public class MyComicsTable extends AbstractTable implements BaseColumns
{

    public static final String BUNDLE_NAME    = "bundle_name";
    public static final String NAME           = "name";
    public static final String ASSET_FILENAME = "asset_filename";
    public static final String BOOKMARK       = "bookmark";
    public static final String ON_DEMAND      = "on_demand";
    public static final String COMIC_ID       = "comic_id";

	public static final String TABLE           = "mycomics";

	public static final Uri    CONTENT_URI     = Uri.withAppendedPath(MyComicsDB.CONTENT_URI, TABLE);

	public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.talviro.mycomics";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.talviro.mycomics";

	/**
	 * Sorts alphabetically by display name.
	 */
	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

	/**
	 * _ID comes from BaseColumns. The other columns follow MyComic's fields in order.
	 */
	public static final String[] FULL_PROJECTION = {
	    _ID, BUNDLE_NAME, NAME, ASSET_FILENAME, BOOKMARK, ON_DEMAND, COMIC_ID
	};

	public static ContentValues asValues( MyComic o )
	{
		ContentValues values = new ContentValues();
		values.put( BUNDLE_NAME, o.getBundleName() );
		values.put( NAME, o.getName() );
		values.put( ASSET_FILENAME, o.getAssetFilename() );
		values.put( BOOKMARK, o.getBookMark() );
		// SQLite stores the flag as 1 or 0. fromCursor turns any non-zero value back into true.
		values.put( ON_DEMAND, o.getOnDemand() ? 1 : 0 );
		values.put( COMIC_ID, o.getComicId() );
		return values;
	}

	/**
	 * Columns are looked up by name, so the cursor must include all of them, for example by
	 * querying with FULL_PROJECTION. The cursor is read at its current row and not moved.
	 */
	public static MyComic fromCursor( Cursor cursor )
	{
		MyComic comic = new MyComic();
		comic.setBundleName( getString( cursor, BUNDLE_NAME ) );
		comic.setName( getString( cursor, NAME ) );
		comic.setAssetFilename( getString( cursor, ASSET_FILENAME ) );
		comic.setBookMark( getString( cursor, BOOKMARK ) );
		comic.setOnDemand( getInteger( cursor, ON_DEMAND ) != 0 );
		comic.setComicId( getString( cursor, COMIC_ID ) );
		return comic;
	}
}
