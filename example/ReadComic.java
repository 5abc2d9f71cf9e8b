/*
 * Runs one comic through the real open path. It stages the bundle file and its database row,
 * starts the reader with only the bundle name in its intent, and lets the main looper drain. It
 * then prints any dialog or toast the reader raised, and the title, page label and page count it
 * shows. Steps must run in this order: storage is mounted before the copy, and the row is written
 * and closed before the activity starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talviro.archie.android.R;
import com.talviro.client.IverseApplication;
import com.talviro.client.Storage;
import com.talviro.client.my.MyComicsModel;
import com.talviro.client.my.db.MyComic;
import com.talviro.client.my.db.MyComicsTable;
import com.talviro.ui.ComicReaderPhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the reader on a comic bundle, under Robolectric: the bundle named by -Dbundle is put into
 * comics storage and recorded in my_comics.db as a download would, then
 * ComicReaderPhotoViewActivity opens it as Android would, and what the screen shows is printed.
 *
 *     mvn -q test -Dtest=ReadComic -Dbundle=/path/to/comic.zip
 *
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadComic
{
    @Test
    public void read() throws Exception
    {
        // Without -Dbundle, System.getProperty returns null and the File constructor throws
        // NullPointerException.
        File bundle = new File(System.getProperty("bundle")).getAbsoluteFile();
        // Strips only the last extension: "comic.zip" gives "comic", "a.b.zip" gives "a.b", and a
        // name with no dot is kept whole.
        String bundleName = bundle.getName().replaceFirst("\\.[^.]*$", "");
        IverseApplication app = IverseApplication.getApplication();

        // Storage.getFile throws IOException unless the state is mounted, so this must come before
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File stored = new Storage().getFile(bundle.getName());
        // Files.copy does not create missing parent folders.
        stored.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run.
        Files.copy(bundle.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MyComic comic = new MyComic();
        comic.setBundleName(bundleName);
        comic.setName(System.getProperty("title", bundleName));
        comic.setAssetFilename(bundle.getName());
        MyComicsModel model = new MyComicsModel(app);
        // A rerun inserts another row under the same bundle name. getComicByBundleName reads only
        // the first match.
        model.getWritableDatabase().insert(MyComicsTable.TABLE, null, MyComicsTable.asValues(comic));
        // This insert goes through the database directly rather than a model method, so the helper
        // is closed here by hand.
        model.close();

        Intent intent = new Intent(app, ComicReaderPhotoViewActivity.class).putExtra(ComicReaderPhotoViewActivity.EXTRA_COMIC_BUNDLE_NAME, bundleName);
        // setup() drives the activity through create, start and resume, as a launch would.
        ComicReaderPhotoViewActivity activity = Robolectric.buildActivity(ComicReaderPhotoViewActivity.class, intent).setup().get();
        // Runs the work posted to the main thread during startup, so its results are on screen
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the most recent dialog and toast are reported.
        if (ShadowAlertDialog.getLatestAlertDialog() != null)
        {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null)
        {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ViewPager pager = activity.findViewById(R.id.view_pager);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.txtTitle)).getText());
        System.out.println("page: " + ((TextView) activity.findViewById(R.id.txtPage)).getText());
        // No adapter means the pager was never filled, which prints 0.
        System.out.println("pages: " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()));
    }
}
