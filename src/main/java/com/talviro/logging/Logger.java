package com.talviro.logging;

import android.util.Log;

/**
 * Writes to android.util.Log under the tag of the class it was made for. A message is run through
 * String.format only when arguments come with it, so plain text may hold a '%'.
 */
public class Logger
{
    private final String mTag;

    Logger(String tag)
    {
        mTag = tag;
    }

    public void debug(String message, Object... args)
    {
        Log.d(mTag, format(message, args));
    }

    public void info(String message, Object... args)
    {
        Log.i(mTag, format(message, args));
    }

    public void error(String message, Object... args)
    {
        Log.e(mTag, format(message, args));
    }

    public void error(Throwable throwable, String message, Object... args)
    {
        Log.e(mTag, format(message, args), throwable);
    }

    static String format(String message, Object... args)
    {
        return args.length == 0 ? message : String.format(message, args);
    }
}
