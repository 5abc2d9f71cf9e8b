/*
 * Maps UViewList objects to and from rows of the uviewlist table. asValues builds ContentValues
 * for a write, and fromCursor rebuilds an object from the current cursor row through
 * AbstractTable's column readers.
 */
package com.talviro.client.my.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.talviro.client.store.db.AbstractTable;

public class UViewsTable extends AbstractTable implements BaseColumns
{

	public static final String UVIEWID        = "uviewid";
    public static final String NAME           = "name";
    public static final String PRODUCTID      = "productid";
    public static final String CREATED        = "created";
    public static final String MODIFIED       = "modified";
    public static final String AVERAGERATING  = "averagerating";
       
	public static final String TABLE           = "uviewlist";

	public static final Uri    CONTENT_URI     = Uri.withAppendedPath(MyComicsDB.CONTENT_URI, TABLE);

	public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.talviro.uviewlist";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.talviro.uviewlist";

	/**
	 * Built from NAME, so the sort column and the name column cannot drift apart.
	 */
	public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

	public static final String[] FULL_PROJECTION = {
	    _ID, UVIEWID, NAME, PRODUCTID, CREATED, MODIFIED, AVERAGERATING
	};


	public static ContentValues asValues( UViewList o )
	{
		ContentValues values = new ContentValues();
		// _ID is written as an explicit null instead of being taken from o.
		values.putNull( _ID );
		values.put( UVIEWID, o.getUviewId() );
		values.put( NAME, o.getName() );
		values.put( PRODUCTID, o.getProductId() );
		values.put( CREATED, o.getCreated() );
		values.put( MODIFIED, o.getModified() );
		values.put( AVERAGERATING, o.getAverageRating() );
		return values;
	}

	/**
	 * Reads only the six named columns from the current row; _ID is not read back, and the cursor
	 * must already sit on a row.
	 */
	public static UViewList fromCursor( Cursor cursor )
	{
		UViewList list = new UViewList();
		list.setUviewId( getString( cursor, UVIEWID ) );
		list.setName( getString( cursor, NAME ) );
		list.setProductId( getString( cursor, PRODUCTID ) );
		list.setCreated( getString( cursor, CREATED ) );
		list.setModified( getString( cursor, MODIFIED ) );
		// averagerating is the one numeric column and is read as a double; the other five are read
		// as strings.
		list.setAverageRating( getDouble( cursor, AVERAGERATING ) );
		return list;
	}
}
