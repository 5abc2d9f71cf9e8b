/*
 * Drives the reader through three cases: a store preview read from the cached store database,
 * streaming of pages passed as URIs in the intent, and deletion of an on-demand comic against a
 * local HTTP server whose on-demand queue starts with the given ids. Each delete test writes the
 * bundle, the owned row, an offline queue entry and the server URL preference before it starts the
 * reader, then confirms the delete dialog. After every test the server is stopped and the offline
 * queue of the default server config is cleared, so neither leaks into the next test. A final test
 * checks how a reply is classed as an error.
 */
package com.talviro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.talviro.archie.android.R;
import com.talviro.client.my.MyComicsModel;
import com.talviro.client.store.ComicStore;
import com.talviro.client.store.OnDemandOfflineQueue;
import com.talviro.client.store.ServerConfig;
import com.talviro.client.store.db.ComicsTable;
import com.talviro.client.store.model.Comic;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.StoreServer;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class StoreComicTest extends ReaderTestBase
{
    /**
     * A file URI to the same icon the bundles use, so preview and streamed pages load without a
     * network.
     */
    static final String PAGE_URL = "file://" + PAGE.getAbsolutePath();

    /**
     * Set only by tests that keep a running server, so that stopServer can stop it.
     */
    private HttpServer mServer;

    @After
    public void stopServer()
    {
        if (mServer != null)
        {
            mServer.stop(0);
        }
        // The queue belongs to the default config shared across tests, and deleteOnDemand adds an
        // entry that a refused or failed delete leaves in place.
        ServerConfig.getDefault().getOnDemandOfflineQueue().clear();
    }

    static void cache(String bundleName, String... previewPages)
    {
        Comic comic = new Comic();
        comic.setBundleName(bundleName);
        comic.setName("Store " + bundleName);
        // The preview page URIs are stored on the cached row in the order given.
        comic.setPreviewPages(new ArrayList<String>(Arrays.asList(previewPages)));
        app().getComicStore().getDatabaseApi().getWritableDatabase().insert(ComicsTable.TABLE, null, ComicsTable.asValues(comic));
    }

    static PhotoView page(ViewPager pager, int position)
    {
        // Finds a page by a tag equal to its position; the result is null until the pager has
        // created that page.
        return (PhotoView) pager.findViewWithTag(position);
    }

    @Test
    public void aPreviewLoadsItsPagesByUriAndATapShowsTheNavigation() throws Exception
    {
        cache("s1", PAGE_URL, PAGE_URL, PAGE_URL);
        ComicReaderPhotoViewActivity activity = start(intent("s1").putExtra(ComicReaderPhotoViewActivity.EXTRA_PREVIEW, true)).get();
        ViewPager pager = pager(activity);
        // Waits for the first page's drawable and for the loading overlay to hide, not merely for
        // the view to exist.
        waitFor(() -> page(pager, 0) != null && page(pager, 0).getDrawable() != null && activity.findViewById(R.id.overlay_loading).getVisibility() == View.GONE);
        // The slider maximum is 20 even though three preview pages were cached.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sliderPage)).getMax());

        ((PhotoViewAttacher.OnPhotoTapListener) pager.getAdapter()).onPhotoTap(null, 0, 0);
        // The tap above, sent straight to the adapter as its photo-tap listener with a null view
        // and zero coordinates, makes the page navigation visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navPage).getVisibility());
    }

    @Test
    public void aPreviewTheStoreCacheLacksToastsAndCloses()
    {
        // No cache row is written for absent, so the preview lookup fails.
        ComicReaderPhotoViewActivity activity = start(intent("absent").putExtra(ComicReaderPhotoViewActivity.EXTRA_PREVIEW, true)).get();
        assertEquals("Could not find comic: absent", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void streamingShowsTheGivenPagesAndToastsAFailedOnesReason() throws Exception
    {
        // The cached row has no preview pages; the pages come from the intent extra instead.
        cache("s2");
        // Points at a file that does not exist, so the second page fails to load and its reason is
        // toasted.
        String missing = "file://" + new File("target/missing.png").getAbsolutePath();
        Intent intent = intent("s2").putStringArrayListExtra(ComicReaderPhotoViewActivity.EXTRA_ONDEMAND_PAGES, new ArrayList<String>(Arrays.asList(PAGE_URL, missing)));
        ViewPager pager = pager(start(intent).get());
        waitFor(() -> page(pager, 0).getDrawable() != null && "Input/Output error".equals(ShadowToast.getTextOfLatestToast()));
        // The failed page still counts, giving one adapter entry per URI passed in.
        assertEquals(2, pager.getAdapter().getCount());
    }

    /**
     * Opens on-demand comic od, queued offline as product P1, with the store server at that url,
     * and confirms its delete.
     */
    ComicReaderPhotoViewActivity deleteOnDemand(String serverUrl) throws Exception
    {
        writeBundle("od.zip", 1, null);
        own("od", null, true).getComicId();
        // The queued id equals the comic id that own gives od, which is id-od.
        ServerConfig.getDefault().getOnDemandOfflineQueue().add(new OnDemandOfflineQueue("id-od", "On demand"));
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // commit writes synchronously, so the server URL is stored before the reader starts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(ComicStore.PREF_SERVER_URL, serverUrl).commit();
        ComicReaderPhotoViewActivity activity = start(intent("od")).get();
        activity.findViewById(R.id.btndelete).performClick();
        // Confirms the delete dialog; the idle then runs whatever the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    static String url(HttpServer server)
    {
        // The port is read from the bound address, so a server started on port 0 still yields a
        // working URL.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void anOnDemandDeleteTheServerAcceptsRemovesRecordFileAndQueueEntry() throws Exception
    {
        // The server starts with id-od queued, so it accepts the removal.
        mServer = StoreServer.start(0, "id-od");
        ComicReaderPhotoViewActivity activity = deleteOnDemand(url(mServer));
        // The delete request runs in the background, so finishing is awaited with waitFor rather
        // than a single idle.
        waitFor(activity::isFinishing);
        assertEquals(null, new MyComicsModel(app()).getComicByBundleName("od"));
        assertFalse(new File(com.talviro.client.Storage.getExternalComicsStorageDir(), "od.zip").exists());
        assertTrue(ServerConfig.getDefault().getOnDemandOfflineQueue().isEmpty());
    }

    @Test
    public void anOnDemandDeleteTheServerRefusesToastsItsMessageAndKeepsTheComic() throws Exception
    {
        // Nothing is queued, so the server replies with an error object saying that id-od is not
        // in the queue.
        mServer = StoreServer.start(0);
        ComicReaderPhotoViewActivity activity = deleteOnDemand(url(mServer));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's errorMessage with an Error: prefix.
        assertEquals("Error: product id-od is not in the on-demand queue", ShadowToast.getTextOfLatestToast());
        assertNotNull(new MyComicsModel(app()).getComicByBundleName("od"));
        // The local queue entry stays when the server refuses.
        assertEquals(1, ServerConfig.getDefault().getOnDemandOfflineQueue().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOnDemandDeleteWithTheServerDownToastsTheGenericFailure() throws Exception
    {
        HttpServer stopped = StoreServer.start(0);
        // Stopped at once so that nothing listens at the URL and the connection fails.
        stopped.stop(0);
        ComicReaderPhotoViewActivity activity = deleteOnDemand(url(stopped));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed connection gives this fixed message rather than one from the server.
        assertEquals("The request could not be processed", ShadowToast.getTextOfLatestToast());
        assertNotNull(new MyComicsModel(app()).getComicByBundleName("od"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReplyIsAnErrorByItsErrorObjectOrItsStatus()
    {
        Gson gson = new Gson();
        // An error object on its own marks a reply as an error, and so does status error on its
        // own; status ok with no error object does not.
        assertTrue(gson.fromJson("{\"error\":{\"errorCode\":1,\"errorMessage\":\"x\"}}", ComicReaderPhotoViewActivity.OnDemandResponse.class).isError());
        assertTrue(gson.fromJson("{\"status\":\"error\"}", ComicReaderPhotoViewActivity.OnDemandResponse.class).isError());
        assertFalse(gson.fromJson("{\"status\":\"ok\"}", ComicReaderPhotoViewActivity.OnDemandResponse.class).isError());
    }
}
