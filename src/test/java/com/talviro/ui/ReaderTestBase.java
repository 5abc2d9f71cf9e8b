/*
 * Gives reader tests shared fixtures: external storage reported as mounted, zip bundles built from
 * copies of one icon and written into comics storage, owned-comic rows in the my-comics database,
 * and an activity started from an intent that carries a bundle name. A test writes its data first,
 * then starts the reader, then runs the main looper with idle or waitFor until background work
 * shows its result. The ImageLoader singleton is torn down after each test.
 */
package com.talviro.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talviro.archie.android.R;
import com.talviro.client.IverseApplication;
import com.talviro.client.Storage;
import com.talviro.client.my.MyComicsModel;
import com.talviro.client.my.db.MyComic;
import com.talviro.client.my.db.MyComicsTable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the reader as the app starts it, on bundles and rows that the tests write.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase
{
    /**
     * The path is relative, so it resolves against the test's working directory; every page of
     * every written bundle is a copy of this file.
     */
    static final File PAGE = new File("res/drawable/icon.png");

    /**
     * Runs before each test, so storage already reports as mounted when bundles are written and
     * when the reader opens them.
     */
    @Before
    public void mountExternalStorage()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void destroyImageLoader()
    {
        // ImageLoader is a singleton shared by every test in the process, so it is destroyed after
        // any test that initialised it.
        if (ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().destroy();
        }
    }

    static IverseApplication app()
    {
        return IverseApplication.getApplication();
    }

    /**
     * Writes a bundle of that many pages into comics storage; metadata, when given, is its
     * metadata.json.
     */
    static File writeBundle(String fileName, int pages, String metadata) throws Exception
    {
        File file = new File(Storage.getExternalComicsStorageDir(), fileName);
        // The mkdirs result is ignored; if the directory can't be made, the failure shows up when
        // the stream opens.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
        {
            // Entries are written in descending order, so archive order is not page order: three
            // pages give page02, page01, page00. Names are zero-padded to two digits.
            for (int i = pages - 1; i >= 0; i--)
            {
                zip.putNextEntry(new ZipEntry(String.format("page%02d.png", i)));
                zip.write(Files.readAllBytes(PAGE.toPath()));
            }
            // metadata.json goes after the pages, and only when it is given.
            if (metadata != null)
            {
                zip.putNextEntry(new ZipEntry("metadata.json"));
                zip.write(metadata.getBytes("UTF-8"));
            }
        }
        return file;
    }

    /**
     * Records an owned comic in my_comics.db, as a download would.
     */
    static MyComic own(String bundleName, String bookmark, boolean onDemand)
    {
        MyComic comic = new MyComic();
        comic.setBundleName(bundleName);
        comic.setName("Title " + bundleName);
        comic.setAssetFilename(bundleName + ".zip");
        comic.setBookMark(bookmark);
        comic.setOnDemand(onDemand);
        comic.setComicId("id-" + bundleName);
        // The model is opened for this one insert and closed right after, so no connection
        // outlives the call.
        MyComicsModel model = new MyComicsModel(app());
        model.getWritableDatabase().insert(MyComicsTable.TABLE, null, MyComicsTable.asValues(comic));
        model.close();
        return comic;
    }

    static Intent intent(String bundleName)
    {
        return new Intent(app(), ComicReaderPhotoViewActivity.class).putExtra(ComicReaderPhotoViewActivity.EXTRA_COMIC_BUNDLE_NAME, bundleName);
    }

    static ActivityController<ComicReaderPhotoViewActivity> start(Intent intent)
    {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs the callbacks posted along the way.
        ActivityController<ComicReaderPhotoViewActivity> controller = Robolectric.buildActivity(ComicReaderPhotoViewActivity.class, intent).setup();
        idle();
        return controller;
    }

    static ViewPager pager(ComicReaderPhotoViewActivity activity)
    {
        return activity.findViewById(R.id.view_pager);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to ten seconds. Each pass idles the main looper so posted UI work runs, then
     * sleeps 5 ms so background threads can progress. On timeout, fail throws, which ends the
     * loop.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out");
            }
            idle();
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, Class<?> declaring, String name) throws Exception
    {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
