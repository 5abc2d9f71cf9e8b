/*
 * Converts a Comic to ContentValues for the comics table and back again from a cursor row. It also
 * holds the table's name, content URI, MIME types, default sort order and full column projection.
 * The preview page list is kept in one column as a JSON string and parsed back into an
 * ArrayList<String> when the row is read.
 */
package com.talviro.client.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talviro.client.store.model.Comic;

import java.util.ArrayList;

/**
 * Maps Comic to and from the store cache's "comics" table. The preview page URLs are kept as one
 * JSON array.
 */
public class ComicsTable extends AbstractTable implements BaseColumns
{

    public static final String BUNDLE_NAME   = "bundle_name";
    public static final String NAME          = "name";
    public static final String PREVIEW_PAGES = "preview_pages";

	public static final String TABLE           = "comics";

	public static final Uri    CONTENT_URI     = Uri.withAppendedPath(ComicStoreDB.CONTENT_URI, TABLE);

	public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.talviro.comics";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.talviro.comics";

	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

	/**
	 * _ID must stay first, because AbstractTable.createTable makes the first column the
	 * autoincrement row id and appends the rest as plain columns.
	 */
	public static final String[] FULL_PROJECTION = {
	    _ID, BUNDLE_NAME, NAME, PREVIEW_PAGES
	};

	public static ContentValues asValues( Comic o )
	{
		ContentValues values = new ContentValues();
		values.put( BUNDLE_NAME, o.getBundleName() );
		values.put( NAME, o.getName() );
		// The page list is written as a JSON array string, such as ["a","b"], and fromCursor
		// parses it back.
		values.put( PREVIEW_PAGES, new Gson().toJson( o.getPreviewPages() ) );
		return values;
	}

	public static Comic fromCursor( Cursor cursor )
	{
		Comic comic = new Comic();
		comic.setBundleName( getString( cursor, BUNDLE_NAME ) );
		comic.setName( getString( cursor, NAME ) );
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds an
		// ArrayList of Strings rather than a list of untyped values.
		comic.setPreviewPages( new Gson().<ArrayList<String>>fromJson( getString( cursor, PREVIEW_PAGES ), new TypeToken<ArrayList<String>>(){}.getType() ) );
		return comic;
	}
}
