/*
 * Names and version of my_comics.db, and the content URI its tables build on.
 */
package com.talviro.client.my.db;

import android.net.Uri;

public final class MyComicsDB{

    public static String AUTHORITY = "com.talviro.archie.android.my";

    protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String DB_NAME = "my_comics.db";

    public static final int DB_VERSION = 1;
}
