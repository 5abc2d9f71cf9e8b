/*
 * Runs a source's open() on a background thread and hands the result to the listener on the UI
 * thread. The listener is told true when open returned and false when it threw. The source and
 * listener are fixed at construction.
 */
package com.talviro.client.comic;

import android.os.AsyncTask;

import com.talviro.logging.Logger;
import com.talviro.logging.LoggerFactory;

/**
 * Opens a comic source off the UI thread, then tells the listener whether it worked.
 */
public class AsyncMyComicSourceOpenTask extends AsyncTask<Void, Void, Boolean>
{
    public interface OnAsyncMyComicSourceOpenTaskListener
    {
        void OnAsyncMyComicSourceOpenTaskFinished(boolean bSuccess);
    }

    private static final Logger LOG = LoggerFactory.getLogger(AsyncMyComicSourceOpenTask.class);

    private final OnAsyncMyComicSourceOpenTaskListener mListener;
    private final IComicSourceAdapter mSource;

    public AsyncMyComicSourceOpenTask(OnAsyncMyComicSourceOpenTaskListener listener, IComicSourceAdapter source)
    {
        mListener = listener;
        mSource = source;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            // Any exception is caught here, unchecked ones included, so a failed open always
            // reaches the listener as false.
            mSource.open();
            return true;
        }
        catch (Exception e)
        {
            LOG.error(e, "error opening comic source");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        // AsyncTask runs this on the UI thread, but only if the task was not cancelled.
        mListener.OnAsyncMyComicSourceOpenTaskFinished(success);
    }
}
