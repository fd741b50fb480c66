/*
 * Exercises the saved-photos flow. Copies of a stub PNG are placed in the app-named folder on
 * external storage. Home's button leads to the grid, and the share screen is tested in pager mode
 * and in single-image mode. Tests chain screens by taking the intent each one started from its
 * Robolectric shadow and building the next activity from it. Static state outlives each activity,
 * so setUp clears what must start empty, and the tests read DisplayYourWorkActivity.imagePaths
 * directly.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Saved work (home's Saved photos) and the share screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SavedWorkTest {
    /**
     * The app's save folder, recreated on each test's own external storage.
     */
    File folder;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.grantPermissions();
        // FileProvider keeps its roots for the process, but each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed. Clearing it makes
        // getUriForFile rebuild its roots for this test's storage paths.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Cleared so ad settings loaded in an earlier test don't carry over.
        Global.adSettings = null;
        folder = new File(Environment.getExternalStorageDirectory() + "/" + AppTestSupport.app().getString(R.string.app_name));
        folder.mkdirs();
    }

    private File photo(String name, long time) throws Exception {
        File file = new File(folder, name);
        // Any real PNG serves as a saved photo; the path is relative to the test's working
        // directory.
        Files.copy(new File("stubs/server/data/frames/1/frames/frame_1.png").toPath(), file.toPath());
        // The modification time sets the listing order, newest first.
        file.setLastModified(time);
        return file;
    }

    private DisplayYourWorkActivity openSavedWork() {
        Activity home = Robolectric.buildActivity(MainOptionChoiceActivity.class).setup().get();
        // The saved-work screen is built from the intent that home's button starts, so that
        // button's intent is exercised too.
        home.findViewById(R.id.btn_saved_photo).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DisplayYourWorkActivity.class, next).setup().get();
    }

    /** Taps a grid cell and returns the intent it starts. */
    private Intent tap(DisplayYourWorkActivity work, int position) {
        GridView grid = (GridView) work.findViewById(R.id.grid_saved_work);
        // performItemClick takes the cell's view; the same number is passed as position and as id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(work).getNextStartedActivity();
    }

    private SharePhotoActivity share(Intent intent) {
        return Robolectric.buildActivity(SharePhotoActivity.class, intent).setup().get();
    }

    /** Clicks a share button and returns the intent its chooser carries. */
    private Intent send(Activity share, int buttonId) {
        share.findViewById(buttonId).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share buttons wrap their intent in a chooser; the intent actually sent is the chooser's
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSends(Intent sent, String action, String pkg, Uri uri) {
        assertEquals(action, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the FileProvider content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void savedPhotosAreListedNewestFirstAndATapOpensThePagerThere() throws Exception {
        File older = photo("older.png", 1_000_000_000L);
        File newer = photo("newer.png", 2_000_000_000L);
        DisplayYourWorkActivity work = openSavedWork();
        // The newer file (larger modification time) comes first, whatever order the files were
        // created in.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), DisplayYourWorkActivity.imagePaths);
        assertEquals(2, ((GridView) work.findViewById(R.id.grid_saved_work)).getCount());
        assertEquals(View.GONE, work.findViewById(R.id.txt_no_saved_work).getVisibility());

        // Position 1 is the older photo, so the pager must open on page 1.
        SharePhotoActivity share = share(tap(work, 1));
        ViewPager pager = (ViewPager) share.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void eachShareButtonSendsTheShownImageAndDeleteRemovesIt() throws Exception {
        File older = photo("older.png", 1_000_000_000L);
        File newer = photo("newer.png", 2_000_000_000L);
        DisplayYourWorkActivity work = openSavedWork();
        Intent opened = tap(work, 0);
        SharePhotoActivity share = share(opened);
        // The expected URI uses the authority package name + ".provider" and the newest file,
        // which is shown at position 0.
        Uri uri = FileProvider.getUriForFile(share, share.getPackageName() + ".provider", newer);

        // Set-as sends ACTION_ATTACH_DATA with the URI as data, not as a stream extra.
        Intent setAs = send(share, R.id.done_setwallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri, setAs.getData());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertSends(send(share, R.id.facebook), Intent.ACTION_SEND, "com.facebook.katana", uri);
        assertSends(send(share, R.id.instagram), Intent.ACTION_SEND, "com.instagram.android", uri);
        Intent whatsapp = send(share, R.id.whatsapp);
        assertSends(whatsapp, Intent.ACTION_SEND, "com.whatsapp", uri);
        String text = whatsapp.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the hashtag and ends with this package's store page. The general
        // share below must send the same text.
        assertTrue(text, text.contains("#Heart Photo Frames")
                && text.endsWith("https://play.google.com/store/apps/details?id=" + share.getPackageName()));
        Intent more = send(share, R.id.more);
        // The general share names no package, so the chooser lists every app that can receive it.
        assertSends(more, Intent.ACTION_SEND, null, uri);
        assertEquals(text, more.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.done_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Here the negative button confirms deletion; the last test shows that the positive one
        // keeps the file.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // waitFor polls until the share screen is finishing, which happens once the file is
        // deleted.
        AppTestSupport.waitFor(() -> share.isFinishing());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // RESULT_OK is what the grid's result handling receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        // Handing the share screen's result back to the grid makes it drop the deleted path from
        // imagePaths.
        shadowOf(work).receiveResult(opened, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(Arrays.asList(older.getPath()), DisplayYourWorkActivity.imagePaths);
    }

    @Test
    public void withNoSavedPhotosTheTextShowsAndThePagersPageIsPastTheEnd() {
        DisplayYourWorkActivity work = openSavedWork();
        assertTrue(DisplayYourWorkActivity.imagePaths.isEmpty());
        assertEquals(View.VISIBLE, work.findViewById(R.id.txt_no_saved_work).getVisibility());

        // Pager mode (choice 0) at page 0 on an empty list, so the page lies past the end.
        Intent pagerMode = new Intent(work, SharePhotoActivity.class).putExtra("choice", 0).putExtra("pos", 0);
        SharePhotoActivity share = share(pagerMode);
        share.findViewById(R.id.whatsapp).performClick();
        // Sharing with no image to show gives the error toast and starts no activity.
        assertEquals(share.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void theSingleImageIsSharedAndCancelKeepsIt() throws Exception {
        File saved = photo("saved.png", 1_000_000_000L);
        // Only ImagePath is given, so the screen shows that single picture instead of the pager.
        Intent fromEditor = new Intent(AppTestSupport.app(), SharePhotoActivity.class).putExtra("ImagePath", saved.getPath());
        SharePhotoActivity share = share(fromEditor);
        assertEquals(View.VISIBLE, share.findViewById(R.id.photo_single).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.pager).getVisibility());
        assertSends(send(share, R.id.facebook), Intent.ACTION_SEND, "com.facebook.katana",
                FileProvider.getUriForFile(share, share.getPackageName() + ".provider", saved));

        share.findViewById(R.id.done_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button keeps the file, and the screen stays open once the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> !dialog.isShowing());
        assertTrue(saved.exists());
        assertFalse(share.isFinishing());
    }
}
