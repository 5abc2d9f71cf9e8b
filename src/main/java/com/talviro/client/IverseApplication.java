/*
 * Holds app-wide objects. It stores itself statically in onCreate, so getApplication returns null
 * before that. The comic store, ownership and share manager are each built on first request and
 * reused after that. The getters are synchronized, so threads that race on the first call still
 * share one instance.
 */
package com.talviro.client;

import android.app.Application;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talviro.client.store.ComicStore;

import java.util.HashMap;

public class IverseApplication extends Application
{
    /**
     * Set only in onCreate.
     */
    private static IverseApplication sApplication;

    private ComicStore mComicStore;
    private Ownership mOwnership;
    private ShareManager mShareManager;
    /**
     * The uview page views by pager position, stored and reloaded by the reader's uview adapter.
     */
    private final HashMap<Integer, View> mViewHash = new HashMap<Integer, View>();

    public static IverseApplication getApplication()
    {
        return sApplication;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the image loader starts, so code reached from here can already use
        // getApplication.
        sApplication = this;
        // Preview and streamed pages are displayed by the image loader, which throws until it is
        // initialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The store's database helper is created here but opens no database until it is queried.
     */
    public synchronized ComicStore getComicStore()
    {
        if (mComicStore == null)
        {
            mComicStore = new ComicStore(this);
        }
        return mComicStore;
    }

    public synchronized Ownership getOwnership()
    {
        if (mOwnership == null)
        {
            mOwnership = new Ownership(this);
        }
        return mOwnership;
    }

    public synchronized ShareManager getShareManager()
    {
        if (mShareManager == null)
        {
            mShareManager = new ShareManager();
        }
        return mShareManager;
    }

    /**
     * The live map itself is returned, so changes the caller makes are seen by every other user.
     */
    public HashMap<Integer, View> getmViewHash()
    {
        return mViewHash;
    }
}
