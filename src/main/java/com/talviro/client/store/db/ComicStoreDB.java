package com.talviro.client.store.db;

import android.net.Uri;

public final class ComicStoreDB{
    
    public static String AUTHORITY = "com.talviro.comicsplus.android.store";
    
    /**
     * Built once when the class loads, from the value AUTHORITY has at that moment.
     */
    protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        
    public static final String DB_NAME = "store_cache.db";
    
    public static final int DB_VERSION = 2;
}
