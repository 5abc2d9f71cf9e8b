/*
 * Gives the wall-clock time in milliseconds since the epoch.
 */
package com.talviro.util;

public class Time
{
    public static long getCurrentTimeInMilliseconds()
    {
        return System.currentTimeMillis();
    }
}
