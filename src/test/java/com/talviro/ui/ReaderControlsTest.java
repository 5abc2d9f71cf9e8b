/*
 * Robolectric tests of the reader's controls on a four-page preview of a store comic. They cover
 * the page slider, the arrow buttons and the fading navigation overlay, the instructions panel and
 * its English-only button, the page picker, the share buttons, and ExtendedViewPager's paging
 * switch. The preview helper caches comic s1 with four page URLs and waits for the loading overlay
 * to go before any test touches the views. Further tests cover Util's random value, database
 * export, feedback sending, app name, device name and key-hash logging. The last test covers the
 * Logger's rule of formatting only when arguments are given.
 */
package com.talviro.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviro.archie.android.R;
import com.talviro.logging.LoggerFactory;
import com.talviro.ui.pager.ExtendedViewPager;
import com.talviro.util.Util;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

public class ReaderControlsTest extends ReaderTestBase
{
    /**
     * A preview of store comic s1 with four pages, once its open has ended.
     */
    static ComicReaderPhotoViewActivity preview() throws Exception
    {
        String page = StoreComicTest.PAGE_URL;
        StoreComicTest.cache("s1", page, page, page, page);
        // EXTRA_PREVIEW opens the store comic as a preview. The wait ends once the loading overlay
        // is GONE, so later checks run after the open has finished.
        ComicReaderPhotoViewActivity activity = start(intent("s1").putExtra(ComicReaderPhotoViewActivity.EXTRA_PREVIEW, true)).get();
        waitFor(() -> activity.findViewById(R.id.overlay_loading).getVisibility() == View.GONE);
        return activity;
    }

    static void settle()
    {
        // Advances the main looper by one second, long enough for the fade-outs that the tests
        // wait on to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theNavigationOverlayTurnsPagesAndFadesOutAndDoneLeavesInStandardMode() throws Exception
    {
        ComicReaderPhotoViewActivity activity = preview();
        ViewPager pager = pager(activity);
        View nav = activity.findViewById(R.id.navPage);
        assertEquals("Store s1", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.sliderPage);
        // The listener is read from SeekBar's private field, and its stop-tracking callback is
        // called directly, as lifting a finger would. With four pages, progress 17 is moved to 20
        // and opens item 2, shown as "Page 3".
        seekBar.setProgress(17);
        ((SeekBar.OnSeekBarChangeListener) field(seekBar, SeekBar.class, "mOnSeekBarChangeListener")).onStopTrackingTouch(seekBar);
        assertEquals(20, seekBar.getProgress());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Page 3", ((TextView) activity.findViewById(R.id.txtPage)).getText().toString());
        // Each arrow steps one page: right goes from item 2 to item 3, and left twice goes back to
        // item 1.
        activity.findViewById(R.id.btnNavRight).performClick();
        assertEquals(3, pager.getCurrentItem());
        activity.findViewById(R.id.btnNavLeft).performClick();
        activity.findViewById(R.id.btnNavLeft).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Clicking the visible navigation overlay starts its fade-out, and after settle the
        // overlay is GONE.
        nav.setVisibility(View.VISIBLE);
        nav.performClick();
        settle();
        assertEquals(View.GONE, nav.getVisibility());

        // A uview mode is saved first, so the test can see Done reset the preference to mode "0"
        // with no name as the reader finishes.
        Util.saveUviewModeToPrefs(activity, 1, "alice");
        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[] { "0", null }, Util.getUviewModeFromPrefs(activity));
    }

    @Test
    public void theInstructionsShowInChalkDustAndHideAgain() throws Exception
    {
        ComicReaderPhotoViewActivity activity = preview();
        View info = activity.findViewById(R.id.btnInfo);
        TextView line = activity.findViewById(R.id.info1);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, line.getVisibility());

        // In the default English locale the first press shows the backdrop and the instruction
        // lines, and the second press fades them out again.
        info.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_back).getVisibility());
        assertEquals(View.VISIBLE, line.getVisibility());
        // This only checks that the typeface differs from Typeface.DEFAULT, not which font was
        // loaded.
        assertFalse(Typeface.DEFAULT.equals(line.getTypeface()));

        info.performClick();
        settle();
        assertEquals(View.GONE, line.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_back).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void theInstructionsButtonShowsOnlyInEnglish() throws Exception
    {
        // Under the "fr" qualifier the instructions button is GONE.
        assertEquals(View.GONE, preview().findViewById(R.id.btnInfo).getVisibility());
    }

    /**
     * Enters the text in the page picker and presses the button.
     */
    static void pick(ComicReaderPhotoViewActivity activity, String entry, int button)
    {
        // Opens the page picker through the options menu item with id 2, types the entry into the
        // dialog's EditText and presses the given button.
        shadowOf(activity).clickMenuItem(2);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) dialog.getView()).setText(entry);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // idle runs the click's queued work, so the pager and the toast can be checked straight
        // after.
        idle();
    }

    @Test
    public void thePagePickerGoesToAPageInRangeOnly() throws Exception
    {
        ComicReaderPhotoViewActivity activity = preview();
        ViewPager pager = pager(activity);
        // The entry is one-based: "3" goes to item 2 and shows no toast.
        pick(activity, "3", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, pager.getCurrentItem());
        assertNull(ShadowToast.getTextOfLatestToast());

        // "5" is past the fourth page, "0" is below the first, and the empty entry holds no
        // number. Each one gives the range toast and leaves the pager on item 2.
        for (String entry : new String[] { "5", "0", "" })
        {
            ShadowToast.reset();
            pick(activity, entry, DialogInterface.BUTTON_POSITIVE);
            assertEquals("Enter a page from 1 to 4", ShadowToast.getTextOfLatestToast());
            assertEquals(2, pager.getCurrentItem());
        }
        ShadowToast.reset();
        // The negative button cancels, so even a valid entry moves nothing and shows no toast.
        pick(activity, "1", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, pager.getCurrentItem());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareButtonsHandTheComicToFacebookAndTwitter() throws Exception
    {
        ComicReaderPhotoViewActivity activity = preview();
        // Each share button starts an intent aimed at a fixed app package. The first intent
        // carries the comic title as its text, and the second is an ACTION_SEND.
        activity.findViewById(R.id.btnFacebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("Store s1", facebook.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.btnTwitter).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
    }

    @Test
    public void extendedViewPagerPagesOnlyWhilePagingIsOn() throws Exception
    {
        ComicReaderPhotoViewActivity activity = preview();
        ExtendedViewPager pager = (ExtendedViewPager) pager(activity);
        // With paging off, both touch handling and interception return false, so a fling leaves
        // the pager on item 0. With paging on again, the same fling moves it to item 1.
        pager.setPagingEnabled(false);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        fling(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setPagingEnabled(true);
        fling(pager);
        assertEquals(1, pager.getCurrentItem());
        // A newly built ExtendedViewPager starts with paging enabled.
        assertTrue((Boolean) field(new ExtendedViewPager(activity), ExtendedViewPager.class, "enabled"));
    }

    static void fling(ViewPager pager)
    {
        long t = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++)
        {
            // The four events are 10 ms apart and move x left by 60 each time, through 250, 190,
            // 130 and 70, a 180-pixel drag; settle then lets the scroll finish.
            pager.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 250 - 60 * i, 100, 0));
        }
        settle();
    }

    @Test
    public void utilRandomExportFeedbackNamesAndKeyHash() throws Exception
    {
        // Over 1000 draws, getRandom stays within [0, 0.95).
        for (int i = 0; i < 1000; i++)
        {
            float r = Util.getRandom();
            assertTrue(r >= 0 && r < 0.95f);
        }

        // A my_comics.db file under the app's data directory is exported to the root of external
        // storage with its bytes unchanged.
        File db = new File(Environment.getDataDirectory(), "data/" + app().getPackageName() + "/databases/my_comics.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "rows".getBytes());
        Util.exportDB();
        assertEquals("rows", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "my_comics.db").toPath())));

        Activity activity = preview();
        // When no app can take the feedback intent, sendFeedBack returns false and shows a dialog.
        // Once a text/plain ACTION_SEND handler is registered, it returns true and starts a
        // chooser.
        assertFalse(Util.sendFeedBack(activity));
        assertEquals("No app can send this feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "Send";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        assertTrue(Util.sendFeedBack(activity));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // The name and version come from the app's package info. With that package removed, the
        // result falls back to the package name.
        assertEquals("Comic Reader 1.0", Util.getAppNameandVersion(activity));
        shadowOf(app().getPackageManager()).removePackage(app().getPackageName());
        assertEquals(app().getPackageName(), Util.getAppNameandVersion(activity));

        // The device name starts with the capitalised manufacturer, which is added only when the
        // model does not already begin with it. A model that already begins with the manufacturer
        // is kept and capitalised, and a bare model such as "Z2" gets the manufacturer in front.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", Util.getDeviceName());
        ShadowBuild.setModel("Z2");
        assertEquals("Acme Z2", Util.getDeviceName());

        // getSha1 reads the signature of the package with this name and logs it under the tag
        // "KeyHash:". The logged value is the Base64 of its SHA-1 digest followed by a newline,
        // and the expected value hashes the same three bytes the signature is built from.
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.talviro.comicsplus.android";
        signed.signatures = new Signature[] { new Signature("0102ab") };
        shadowOf(app().getPackageManager()).installPackage(signed);
        Util.getSha1(activity);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] { 1, 2, (byte) 0xab })) + "\n";
        assertEquals(hash, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void theLoggerFormatsOnlyWhenArgumentsComeWithTheText()
    {
        // Text with no arguments is logged as it is, so the '%' in "50% done" never reaches
        // String.format. With arguments, "page %d of %s" becomes "page 3 of c1", logged under the
        // test class's simple name.
        LoggerFactory.getLogger(ReaderControlsTest.class).info("50% done");
        LoggerFactory.getLogger(ReaderControlsTest.class).error("page %d of %s", 3, "c1");
        assertEquals("50% done", ShadowLog.getLogsForTag("ReaderControlsTest").get(0).msg);
        assertEquals("page 3 of c1", ShadowLog.getLogsForTag("ReaderControlsTest").get(1).msg);
    }
}
