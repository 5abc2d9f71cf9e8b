/*
 * Robolectric tests of ComicReaderPhotoViewActivity reading owned comic bundles. They cover
 * opening at a saved bookmark and saving the page on leaving, failing on an unknown bundle, on
 * missing external storage or on an unreadable zip, and the fading page transformer for wide
 * bundles. They also cover deleting a comic together with its file, and stepping through a uview's
 * frames across a recreate. Most tests first write a bundle and an owned-comic record, then start
 * the reader for that bundle name. The frame and storeUview helpers put uview rows into the
 * my-comics database, and tap, swipe and settle drive the pager and the main looper.
 */
package com.talviro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talviro.archie.android.R;
import com.talviro.client.Storage;
import com.talviro.client.comic.ComicBookmark;
import com.talviro.client.comic.ComicMode;
import com.talviro.client.my.MyComicsModel;
import com.talviro.client.my.db.UViewDetails;
import com.talviro.client.my.db.UViewDetailsTable;
import com.talviro.client.my.db.UViewList;
import com.talviro.client.my.db.UViewsTable;
import com.talviro.util.Util;
import com.talviro.util.ui.FixedSpeedScroller;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class OwnedComicTest extends ReaderTestBase
{
    @Test
    public void opensAtItsBookmarkAndSavesThePageOnLeaving() throws Exception
    {
        writeBundle("c1.zip", 3, null);
        // The bookmark index is zero-based, so index 1 opens the pager on item 1, which is
        // labelled "Page 2".
        own("c1", ComicBookmark.fromModeAndIndex(ComicMode.PAGE, 1).asBookmarkString(), false);

        ActivityController<ComicReaderPhotoViewActivity> controller = start(intent("c1"));
        ComicReaderPhotoViewActivity activity = controller.get();
        ViewPager pager = pager(activity);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The slider range does not equal the page count: three pages give a maximum of 20.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sliderPage)).getMax());
        assertEquals("Page 2", ((TextView) activity.findViewById(R.id.txtPage)).getText().toString());
        // Waits until the PhotoView tagged with position 1 has a drawable, so the page image has
        // loaded before the test changes page.
        waitFor(() -> ((PhotoView) pager.findViewWithTag(1)).getDrawable() != null);

        pager.setCurrentItem(2);
        // Pausing, stopping and destroying the reader writes the current item, 2, back into the
        // owned comic's bookmark. Both the database read and a fresh start of the same bundle then
        // see page 2.
        controller.pause().stop().destroy();
        assertEquals(2, ComicBookmark.fromURIString(new MyComicsModel(app()).getComicByBundleName("c1").getBookMark()).getIndex());
        assertEquals(2, pager(start(intent("c1")).get()).getCurrentItem());
    }

    @Test
    public void anUnknownBundleToastsAndCloses()
    {
        // No owned record exists for this bundle name, so the reader shows a toast ending in that
        // name and finishes.
        ComicReaderPhotoViewActivity activity = start(intent("nowhere")).get();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("nowhere"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExternalStorageTheReaderToastsAndCloses()
    {
        own("c1", null, false);
        // The storage state is set to removed before the reader starts, so the reader shows the SD
        // card toast and finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ComicReaderPhotoViewActivity activity = start(intent("c1")).get();
        assertEquals("Unable to open the SD card", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableBundleShowsTheFailDialog() throws Exception
    {
        File file = writeBundle("broken.zip", 1, null);
        // Overwrites the bundle with bytes that are not a zip, so opening it fails and the reader
        // shows its "Comic error" dialog.
        Files.write(file.toPath(), "not a zip".getBytes());
        own("broken", null, false);

        ComicReaderPhotoViewActivity activity = start(intent("broken")).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Comic error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the queued main-thread work from the button click run before isFinishing is
        // checked.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWideBundleTurnsPagesWithTheFadeAndAPlainOneWithout() throws Exception
    {
        // horizontal_fades set to 1 marks the bundle as wide. isWideFormat turns on, and the pager
        // gets the fading transformer and a FixedSpeedScroller, both read from ViewPager's private
        // fields by reflection.
        writeBundle("wide.zip", 2, "{\"horizontal_fades\":1}");
        own("wide", null, false);
        ViewPager pager = pager(start(intent("wide")).get());
        assertTrue(ComicReaderPhotoViewActivity.isWideFormat);
        assertTrue(field(pager, ViewPager.class, "mPageTransformer") instanceof ComicReaderPhotoViewActivity.FadingPageTransformer);
        assertTrue(field(pager, ViewPager.class, "mScroller") instanceof FixedSpeedScroller);

        // isWideFormat is static. So an on-demand store comic opened from page URLs is checked to
        // have neither the transformer nor the fixed-speed scroller left over from the wide
        // bundle.
        StoreComicTest.cache("s3");
        pager = pager(start(intent("s3").putStringArrayListExtra(ComicReaderPhotoViewActivity.EXTRA_ONDEMAND_PAGES, new ArrayList<String>(Arrays.asList(StoreComicTest.PAGE_URL, StoreComicTest.PAGE_URL)))).get());
        assertNull(field(pager, ViewPager.class, "mPageTransformer"));
        assertFalse(field(pager, ViewPager.class, "mScroller") instanceof FixedSpeedScroller);

        // horizontal_fades set to 0 turns isWideFormat off again and leaves the pager without a
        // transformer.
        writeBundle("plain.zip", 2, "{\"horizontal_fades\":0}");
        own("plain", null, false);
        pager = pager(start(intent("plain")).get());
        assertFalse(ComicReaderPhotoViewActivity.isWideFormat);
        assertNull(field(pager, ViewPager.class, "mPageTransformer"));
    }

    @Test
    public void deleteAsksThenRemovesTheRecordAndTheFile() throws Exception
    {
        File file = writeBundle("gone.zip", 1, null);
        own("gone", null, false);
        ComicReaderPhotoViewActivity activity = start(intent("gone")).get();

        // While the device is online the delete button is visible. Confirming its dialog removes
        // the owned record, deletes the bundle file and finishes the reader.
        View delete = activity.findViewById(R.id.btndelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(new MyComicsModel(app()).getComicByBundleName("gone"));
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheDeleteButtonStaysHidden() throws Exception
    {
        writeBundle("kept.zip", 1, null);
        own("kept", null, false);
        // With no active network info the reader treats the device as offline and keeps the delete
        // button GONE.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start(intent("kept")).get().findViewById(R.id.btndelete).getVisibility());
    }

    /**
     * Builds a frame whose guid is "g" followed by the page and frame digits, with a left offset
     * of 0.1 per frame index. For example, frame(0, 1) has guid "g01" and left 0.1, the values the
     * round-trip test checks.
     */
    static UViewDetails frame(int page, int frame)
    {
        UViewDetails details = new UViewDetails();
        details.setPageIndex(page);
        details.setFrameIndex(frame);
        details.setFrameGuid("g" + page + frame);
        details.setFrameLeftPercent(0.1 * frame);
        details.setFrameTopPercent(0.2);
        details.setFrameWidthPercent(0.5);
        details.setFrameHeightPercent(0.4);
        details.setAnimationDuration(0.5);
        return details;
    }

    /**
     * Stores uview u1 of bundle c2, its frames out of order, and a second uview's frame.
     */
    static void storeUview()
    {
        UViewList uview = new UViewList();
        uview.setUviewId("u1");
        uview.setName("alice");
        uview.setProductId("c2");
        uview.setAverageRating(4.5);
        MyComicsModel model = new MyComicsModel(app());
        // Rows go straight into the tables through each table's asValues, so the test fixes the
        // stored columns that the model reads back.
        model.getWritableDatabase().insert(UViewsTable.TABLE, null, UViewsTable.asValues(uview));
        // The frames are inserted in the order (1,1), (0,1), (1,0), (0,0), so getting them back in
        // page-then-frame order depends on the read's ordering and not on insertion order.
        for (UViewDetails details : Arrays.asList(frame(1, 1), frame(0, 1), frame(1, 0), frame(0, 0)))
        {
            model.getWritableDatabase().insert(UViewDetailsTable.TABLE, null, UViewDetailsTable.asValues(details, "u1"));
        }
        // A frame of uview u2 goes into the same table. Reading u1 must leave it out, which keeps
        // the count at four.
        model.getWritableDatabase().insert(UViewDetailsTable.TABLE, null, UViewDetailsTable.asValues(frame(0, 2), "u2"));
        model.close();
    }

    @Test
    public void uviewRowsRoundTripInPageThenFrameOrder()
    {
        storeUview();
        MyComicsModel model = new MyComicsModel(app());
        // The lookup is by product id c2, and exactly one uview is stored for it.
        ArrayList<UViewList> uviews = model.checkForUviews("c2");
        assertEquals(1, uviews.size());
        assertEquals("alice", uviews.get(0).getName());
        assertEquals(4.5, uviews.get(0).getAverageRating(), 0);
        ArrayList<UViewDetails> frames = model.getUViewFrameDetails("u1");
        assertEquals(4, frames.size());
        // Index i maps to page i / 2 and frame i % 2, so i = 0 to 3 gives (0,0), (0,1), (1,0),
        // (1,1), which is page-then-frame order.
        for (int i = 0; i < 4; i++)
        {
            assertEquals(i / 2, frames.get(i).getPageIndex());
            assertEquals(i % 2, frames.get(i).getFrameIndex());
            assertEquals("u1", frames.get(i).getRequestUviewId());
        }
        // frames.get(1) is frame(0, 1), so its left offset is 0.1 * 1 and its guid is g01.
        assertEquals(0.1, frames.get(1).getFrameLeftPercent(), 1e-9);
        assertEquals("g01", frames.get(1).getFrameGuid());
    }

    /**
     * Calls the adapter's photo-tap callback directly with a null view and zero coordinates,
     * standing for a single tap on the page.
     */
    static void tap(ViewPager pager)
    {
        ((PhotoViewAttacher.OnPhotoTapListener) pager.getAdapter()).onPhotoTap(null, 0, 0);
    }

    /**
     * Flings the current page's image 300 pixels to the left or right.
     */
    static void swipe(ViewPager pager, int dx)
    {
        // The image is found through the application's view map, keyed by the current item, so
        // that map must hold the current page's view before a swipe.
        View image = app().getmViewHash().get(pager.getCurrentItem()).findViewById(R.id.image);
        long t = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < 3; i++)
        {
            // The three events are 20 ms apart and move x from 400 by dx / 2 per step. With dx =
            // -300 the points are 400, 250 and 100, a 300-pixel drag to the left.
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 400 + dx * i / 2, 100, 0));
        }
    }

    static void settle()
    {
        // Advances the main looper by 500 ms so that scroll animations and posted work finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void uviewGuidedReadingStepsThroughFramesAndComesBackAfterARecreate() throws Exception
    {
        writeBundle("c2.zip", 2, null);
        own("c2", null, false);
        storeUview();
        ActivityController<ComicReaderPhotoViewActivity> controller = start(intent("c2"));
        ComicReaderPhotoViewActivity activity = controller.get();
        ViewPager pager = pager(activity);
        View overlay = activity.findViewById(R.id.uview_info_page);

        // The first tap shows the uview info overlay, and the second tap hides it again.
        tap(pager);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(pager);
        assertEquals(View.GONE, overlay.getVisibility());

        // btnView opens the uview popup. Its table holds four rows: row 1 reads "Standard
        // display", and clicking row 3 selects the stored uview.
        activity.findViewById(R.id.btnView).performClick();
        PopupWindow popup = field(activity, ComicReaderPhotoViewActivity.class, "mUviewPopup");
        assertTrue(popup.isShowing());
        // The popup's content is a ScrollView wrapped around the TableLayout that holds its rows.
        TableLayout table = (TableLayout) ((ScrollView) popup.getContentView()).getChildAt(0);
        assertEquals(4, table.getChildCount());
        assertEquals("Standard display", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        table.getChildAt(3).performClick();
        settle();
        assertEquals("ComicPagerAdapterUView", pager.getAdapter().getClass().getSimpleName());
        // The choice is saved in preferences as mode "1" together with the uview's name, and the
        // pager's enabled field turns false, so swipes no longer change pages directly.
        assertEquals(Arrays.asList("1", "alice"), Arrays.asList(Util.getUviewModeFromPrefs(activity)));
        assertFalse((Boolean) field(pager, pager.getClass(), "enabled"));

        // In guided mode a left swipe steps a frame instead of a page. Page 0 has frames 0 and 1,
        // so the first swipe goes to frame 1, and the second moves to page 1, frame 0.
        swipe(pager, -300);
        assertEquals(1, activity.currentFrame);
        swipe(pager, -300);
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, activity.currentFrame);
        swipe(pager, -300);
        assertEquals(1, activity.currentFrame);

        // After the recreate the reader still uses the UView adapter at page 1, frame 1, so both
        // the mode and the position survive.
        controller.recreate();
        settle();
        activity = controller.get();
        pager = pager(activity);
        assertEquals("ComicPagerAdapterUView", pager.getAdapter().getClass().getSimpleName());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, activity.currentFrame);

        // From page 1, frame 1, two right swipes go to frame 0 and then back to page 0. There the
        // reader lands on that page's last frame, 1.
        swipe(pager, 300);
        swipe(pager, 300);
        settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, activity.currentFrame);

        activity.findViewById(R.id.btnView).performClick();
        table = (TableLayout) ((ScrollView) ((PopupWindow) field(activity, ComicReaderPhotoViewActivity.class, "mUviewPopup")).getContentView()).getChildAt(0);
        // Row 1, "Standard display", restores the plain ComicPagerAdapter and saves mode "0".
        table.getChildAt(1).performClick();
        settle();
        assertEquals("ComicPagerAdapter", pager.getAdapter().getClass().getSimpleName());
        assertEquals("0", Util.getUviewModeFromPrefs(activity)[0]);
        // Destroying the reader empties the application's view map, so no page views outlive the
        // activity.
        controller.pause().stop().destroy();
        assertTrue(app().getmViewHash().isEmpty());
    }

    @Test
    public void aBookmarkStringReadsBackAsItsModeAndIndex()
    {
        // A PANEL bookmark at index 7 keeps both its mode and its index when written to a string
        // and parsed back.
        ComicBookmark bookmark = ComicBookmark.fromURIString(ComicBookmark.fromModeAndIndex(ComicMode.PANEL, 7).asBookmarkString());
        assertEquals(ComicMode.PANEL, bookmark.getMode());
        assertEquals(7, bookmark.getIndex());
    }
}
