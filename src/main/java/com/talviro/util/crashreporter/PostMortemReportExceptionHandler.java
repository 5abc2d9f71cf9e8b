package com.talviro.util.crashreporter;

import android.app.Activity;

/**
 * The crash reporter of an activity. Only its constructor is called, and nothing installs it as
 * an uncaught-exception handler.
 */
public class PostMortemReportExceptionHandler
{
    public PostMortemReportExceptionHandler(Activity activity)
    {
    }
}
