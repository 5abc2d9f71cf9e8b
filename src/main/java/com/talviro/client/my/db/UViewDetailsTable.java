/*
 * Maps UViewDetails objects to and from rows of the uviewdetails table. asValues turns an object
 * plus a request id into ContentValues for a write. fromCursor rebuilds an object from the current
 * cursor row using column readers inherited from AbstractTable. The column names are the same
 * strings as the JSON keys in UViewDetails, so renaming a column means changing the constant, the
 * @SerializedName and both mapping methods together.
 */
package com.talviro.client.my.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.talviro.client.store.db.AbstractTable;

public class UViewDetailsTable extends AbstractTable implements BaseColumns
{
    
    /**
     * Object id column, kept apart from the _ID row key that BaseColumns supplies as "_id".
     */
    public static final String ID                   = "id";
    public static final String UVIEW_ID             = "uview_id";
    public static final String FRAME_GUID           = "frame_guid";
    public static final String PAGE_INDEX           = "page_index";
    public static final String FRAME_INDEX          = "frame_index";
    public static final String ANIMATION_CURVE      = "animation_curve";
    public static final String ANIMATION_DURATION   = "animation_duration";
    public static final String COLOR_RED_VALUE      = "color_red_value";
    public static final String COLOR_BLUE_VALUE     = "color_blue_value";
    public static final String COLOR_GREEN_VALUE    = "color_green_value";
    public static final String COLOR_ALPHA_VALUE    = "color_alpha_value";
    public static final String PAUSE_DURATION       = "pause_duration";
    public static final String FRAME_TOP_PERCENT    = "frame_top_percent";
    public static final String FRAME_LEFT_PERCENT   = "frame_left_percent";
    public static final String FRAME_WIDTH_PERCENT  = "frame_width_percent";
    public static final String FRAME_HEIGHT_PERCENT = "frame_height_percent";
    public static final String REQUEST_UVIEW_ID     = "request_uview_id";

    
	public static final String TABLE           = "uviewdetails";

	/**
	 * Appends the table name as a path segment to MyComicsDB.CONTENT_URI, giving that base URI
	 * followed by /uviewdetails.
	 */
	public static final Uri    CONTENT_URI     = Uri.withAppendedPath(MyComicsDB.CONTENT_URI, TABLE);

	/**
	 * MIME types in Android's dir/item form: the first for a set of rows, the second for a single
	 * row.
	 */
	public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.talviro.uviewdetails";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.talviro.uviewdetails";

	public static final String DEFAULT_SORT_ORDER = "name ASC";

	/**
	 * Lists _ID first, then every mapped column, so a cursor queried with this projection holds
	 * each column that fromCursor asks for by name.
	 */
	public static final String[] FULL_PROJECTION = {
	    _ID, 
	    ID, 
	    UVIEW_ID, 
	    FRAME_GUID,
	    PAGE_INDEX, 
	    FRAME_INDEX,
	    ANIMATION_CURVE,
	    ANIMATION_DURATION,
	    COLOR_RED_VALUE,
	    COLOR_BLUE_VALUE,
	    COLOR_GREEN_VALUE,
	    COLOR_ALPHA_VALUE,
	    PAUSE_DURATION,
	    FRAME_TOP_PERCENT,
	    FRAME_LEFT_PERCENT,
	    FRAME_WIDTH_PERCENT,
	    FRAME_HEIGHT_PERCENT,
	    REQUEST_UVIEW_ID
	};


	/**
	 * Puts sixteen fields from o plus request_uview_id, and leaves _ID unset. request_uview_id
	 * comes from requestId, not from o.getRequestUviewId(), so passing a different id files the
	 * row under that id. o must not be null, because each getter is called on it.
	 */
	public static ContentValues asValues( UViewDetails o, String requestId )
	{
		ContentValues values = new ContentValues();
		values.put( ID, o.getId() );
		values.put( UVIEW_ID, o.getUviewId() );
		values.put( FRAME_GUID, o.getFrameGuid() );
		values.put( PAGE_INDEX, o.getPageIndex() );
		values.put( FRAME_INDEX, o.getFrameIndex() );
		values.put( ANIMATION_CURVE, o.getAnimationCurve() );
		values.put( ANIMATION_DURATION, o.getAnimationDuration() );
        values.put( COLOR_RED_VALUE, o.getColorRedValue() );
        values.put( COLOR_BLUE_VALUE, o.getColorBlueValue() );
        values.put( COLOR_GREEN_VALUE, o.getColorGreenValue() );
        values.put( COLOR_ALPHA_VALUE, o.getColorAlphaValue() );
        values.put( PAUSE_DURATION, o.getPauseDuration() );
        values.put( FRAME_TOP_PERCENT, o.getFrameTopPercent() );
        values.put( FRAME_LEFT_PERCENT, o.getFrameLeftPercent() );
        values.put( FRAME_WIDTH_PERCENT, o.getFrameWidthPercent() );
        values.put( FRAME_HEIGHT_PERCENT, o.getFrameHeightPercent() );
        values.put( REQUEST_UVIEW_ID, requestId );

		return values;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must first move the cursor onto
	 * a row. _ID is in FULL_PROJECTION but is not read, so the result has no row key. Each column
	 * goes through whichever of getInteger, getString or getDouble matches the field's type.
	 */
	public static UViewDetails fromCursor( Cursor cursor )
	{
		UViewDetails details = new UViewDetails();
		details.setId( getInteger( cursor, ID ) );
		details.setUviewId( getString( cursor, UVIEW_ID ) );
		details.setFrameGuid( getString( cursor, FRAME_GUID ) );
		details.setPageIndex( getInteger( cursor, PAGE_INDEX ) );
		details.setFrameIndex( getInteger( cursor, FRAME_INDEX ) );
		details.setAnimationCurve( getInteger( cursor, ANIMATION_CURVE ) );
		details.setAnimationDuration( getDouble( cursor, ANIMATION_DURATION ) );
		details.setColorRedValue( getDouble( cursor, COLOR_RED_VALUE ) );
		details.setColorBlueValue( getDouble( cursor, COLOR_BLUE_VALUE ) );
		details.setColorGreenValue( getDouble( cursor, COLOR_GREEN_VALUE ) );
		details.setColorAlphaValue( getDouble( cursor, COLOR_ALPHA_VALUE ) );
		details.setPauseDuration( getDouble( cursor, PAUSE_DURATION ) );
		details.setFrameTopPercent( getDouble( cursor, FRAME_TOP_PERCENT ) );
		details.setFrameLeftPercent( getDouble( cursor, FRAME_LEFT_PERCENT ) );
		details.setFrameWidthPercent( getDouble( cursor, FRAME_WIDTH_PERCENT ) );
		details.setFrameHeightPercent( getDouble( cursor, FRAME_HEIGHT_PERCENT ) );
		details.setRequestUviewId( getString( cursor, REQUEST_UVIEW_ID ) );
		return details;
	}
}
