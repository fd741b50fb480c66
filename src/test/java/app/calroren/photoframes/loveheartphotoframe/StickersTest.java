/*
 * Drives the sticker store and sticker picker activities under Robolectric against a local HTTP
 * server from AppTestSupport. Each test checks what lands in Global.dbHelper and in the files
 * under Global.stickerDir. The store lists packs from /api/sticker_packs. Tapping a pack fetches
 * /api/stickers and then each file into a folder named "." plus the pack id, and marks the pack
 * downloaded only after that. The picker reads the downloaded packs back from the database and
 * folder, and its add button fetches the pack's stickers again for missing or small files. Tests
 * override a server path with answer(), and downloadedPack() builds the state the store leaves, so
 * picker tests need no download.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static app.calroren.photoframes.loveheartphotoframe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The sticker store (packs from the server, a tapped pack downloaded) and the sticker picker, under native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {
    /**
     * Started anew in setUp and stopped in tearDown, so handlers added by answer() in one test
     * don't carry into the next.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.grantPermissions();
        AppConfig.screenWidth = 1080;
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // A delay of 0 makes stop() close open exchanges at once instead of waiting for them to
        // finish.
        server.stop(0);
    }

    /** Stores a pack row as the store does with the server's answer (3 stickers). */
    private static void savePack(int id, String pkg) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here. Saving a row
        // does not mark the pack downloaded, as aPackIsMarkedDownloadedOnlyByTheMark shows.
        Global.dbHelper.saveStickerPack(new JSONObject("{sticker_app_id:" + id + ",sticker_app_name:'Pack " + id
                + "',sticker_package:'" + pkg + "',sticker_app_icon:'i.png',sticker_app_banner:'b.png',is_trending:false,"
                + "is_enable:true,is_delete:false,is_free:true,total_sticker:3}"));
    }

    /** Makes the server stand-in give answer[0] at path, in place of its own answer. */
    private void answer(String path, String[] answer) {
        // The handler reads answer[0] on every request, not when it is registered. A test can
        // therefore put a new answer into the same array between taps, as
        // namesThatLeaveThePackFolderAreSkipped does.
        server.createContext(path, ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the string length, so non-ASCII
            // text is still sent whole.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /**
     * Path fields in the JSON answers use this encoding. For example, b64("1/stickers/broken.png")
     * names what the server serves at /files/stickers/1/stickers/broken.png, the path
     * failedOrOfflineFetchesLeaveThePackUnmarked breaks.
     */
    private static String b64(String path) {
        return Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** A pack as the store leaves it: stored, marked downloaded, its folder holding the given stickers (oldest first). */
    private static File downloadedPack(int id, String pkg, String... stickers) throws Exception {
        savePack(id, pkg);
        Global.dbHelper.markStickerDownloaded(String.valueOf(id));
        // The same folder the store downloads into: Global.stickerDir plus "." and the pack id,
        // e.g. ".1" for pack 1.
        File dir = new File(Global.stickerDir, "." + id);
        dir.mkdirs();
        for (int i = 0; i < stickers.length; i++) {
            File f = new File(dir, stickers[i]);
            // Copies the image from the same relative path in the server's data, so sizes pass the
            // 1 KB checks; Files.copy fails if the target already exists.
            Files.copy(new File("stubs/server/data/stickers/" + id + "/stickers/" + stickers[i]).toPath(), f.toPath());
            // The i-th name gets (i+1) million ms, so later names are newer. With sticker_1.png
            // then sticker_3.png, sticker_3.png is the newer one, and the picker test expects it
            // first.
            f.setLastModified(1000000L * (i + 1));
        }
        return dir;
    }

    @Test
    public void storeRefreshesPacksAndDownloadsTheTappedOne() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView grid = store.findViewById(R.id.recycler_view_sticker_packages);
        // The default answer holds two packs; the row count is polled because the refresh finishes
        // after setup returns.
        waitFor(() -> grid.getChildCount() == 2);
        // Icons and banners are saved as "<id>_icon.png" and "<id>_banner.png"; over 1 KB shows
        // image bytes arrived rather than an empty file.
        assertTrue(new File(Global.packIconDirectory, "1_icon.png").length() > 1024);
        assertTrue(new File(Global.packIconDirectory, "2_banner.png").length() > 1024);
        assertEquals("Hearts Pack", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_category_name)).getText().toString());

        grid.getChildAt(0).performClick();
        // getDownloadedStickerPacks() gives null while no pack is marked, so non-null means the
        // tap's download finished and marked pack 1.
        waitFor(() -> Global.dbHelper.getDownloadedStickerPacks() != null);
        File[] stickers = new File(Global.stickerDir, ".1").listFiles();
        assertEquals(3, stickers.length);
        for (File f : stickers) assertTrue(f.length() > 1024);
        assertEquals("stickers.hearts", Global.dbHelper.getDownloadedStickerPacks().get(0).getPackName());

        // Leaving through the back control sets RESULT_OK, which the picker takes as the cue to
        // reload its packs (see the next test).
        store.findViewById(R.id.llBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    @Test
    public void pickerShowsDownloadedPacksAndReturnsTheTappedSticker() throws Exception {
        ChooseStickerPackActivity picker = Robolectric.buildActivity(ChooseStickerPackActivity.class).setup().get();
        // With no downloaded pack, the picker shows its empty message.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.txtNoPhoto).getVisibility());
        picker.findViewById(R.id.btn_sticker_store).performClick();
        // The store is started for a result, so its RESULT_OK can be fed back through
        // receiveResult below.
        ShadowActivity.IntentForResult toStore = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(StickerStoreActivity.class.getName(), toStore.intent.getComponent().getClassName());

        // What the store leaves behind for two downloaded packs; its RESULT_OK reloads the row.
        File hearts = downloadedPack(1, "stickers.hearts", "sticker_1.png", "sticker_3.png");
        File smiles = downloadedPack(2, "stickers.smiles", "sticker_2.png");
        // The files and rows above were written before this result, so the reload it triggers
        // finds both packs.
        shadowOf(picker).receiveResult(toStore.intent, Activity.RESULT_OK, new Intent());
        RecyclerView row = picker.findViewById(R.id.recycler_view);
        GridView grid = picker.findViewById(R.id.gridView);
        // The row lists both packs, and the grid starts on the first one, hearts, with its two
        // stickers.
        waitFor(() -> row.getChildCount() == 2 && grid.getAdapter().getCount() == 2);

        // Tapping the second pack's image switches the grid to smiles, whose one sticker the
        // adapter gives as an absolute file path.
        row.getChildAt(1).findViewById(R.id.img_frame_type).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(new File(smiles, "sticker_2.png").getAbsolutePath(), grid.getAdapter().getItem(0));
        row.getChildAt(0).findViewById(R.id.img_frame_type).performClick();
        // Also waits for the grid's child views, since performItemClick below needs getChildAt(0)
        // to exist.
        waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);

        // Position 0 is the newest file: sticker_3.png (modified at 2,000,000 ms) comes before
        // sticker_1.png (1,000,000 ms). The tap finishes the picker with RESULT_OK and the path in
        // the "imgPath" extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(hearts, "sticker_3.png").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("imgPath"));
    }

    @Test
    public void storeShowsNoPackWhenTheServerSendsNoFreeOne() throws Exception {
        // One pack with is_free false and valid icon and banner paths, so only the free flag can
        // keep it out of the list.
        answer("/api/sticker_packs", new String[]{"{success:1,result:[{sticker_app_id:1,sticker_app_name:'Paid',"
                + "sticker_package:'p',sticker_app_icon:'1_icon.png',sticker_app_banner:'1_banner.png',is_trending:false,"
                + "is_enable:true,is_delete:false,is_free:false,total_sticker:3,sticker_icon_path:'" + b64("1/icon.png")
                + "',sticker_banner_path:'" + b64("1/banner.png") + "'}]}"});
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        waitFor(() -> StickerStoreActivity.stickerPacks == null); // refreshed from the database after the icons
        // Runs the main-thread work that reload posted, so the RecyclerView has laid out whatever
        // the adapter holds before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) store.findViewById(R.id.recycler_view_sticker_packages)).getChildCount());
    }

    @Test
    public void aPackIsMarkedDownloadedOnlyByTheMark() throws Exception {
        savePack(1, "stickers.hearts");
        // A saved pack is not downloaded by itself, and the query gives null, not an empty list,
        // when none is marked.
        assertNull(Global.dbHelper.getDownloadedStickerPacks());
        Global.dbHelper.markStickerDownloaded("1");
        // Saving the same id again after the mark keeps the mark, so one downloaded pack remains.
        savePack(1, "stickers.hearts"); // the store's next refresh from the server
        assertEquals(1, Global.dbHelper.getDownloadedStickerPacks().size());
    }

    @Test
    public void namesThatLeaveThePackFolderAreSkipped() throws Exception {
        // Kept in a variable because the handler reads answer[0] per request; the second tap below
        // gets the value put in at index 0.
        String[] answer = {"{success:0,msg:'No stickers available'}"};
        answer("/api/stickers", answer);
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView packs = store.findViewById(R.id.recycler_view_sticker_packages);
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(0).performClick();
        // With success 0, the server's msg text is what the toast shows.
        waitFor(() -> "No stickers available".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Global.dbHelper.getDownloadedStickerPacks()); // a failed fetch does not mark the pack

        // The first name would resolve to Global.stickerDir/escape.png, one level above the pack
        // folder ".1"; the second is a normal sticker.
        answer[0] = "{success:1,result:[{sticker_id:'1',sticker_image_name:'../escape.png',sticker_image_path:'"
                + b64("1/stickers/sticker_1.png") + "'},{sticker_id:'2',sticker_image_name:'sticker_2.png',sticker_image_path:'"
                + b64("1/stickers/sticker_2.png") + "'}]}";
        packs.getChildAt(0).performClick();
        waitFor(() -> Global.dbHelper.getDownloadedStickerPacks() != null);
        File escape = new File(Global.stickerDir, "escape.png");
        // The escaping name was skipped, not written outside the folder.
        assertFalse(escape.exists());
        // The pack is still marked downloaded despite the skipped name, with the one proper
        // sticker in its folder.
        assertEquals("sticker_2.png", new File(Global.stickerDir, ".1").list()[0]);

        ChooseStickerPackActivity picker = Robolectric.buildActivity(ChooseStickerPackActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The add button asks /api/stickers again. The only name not yet present is the escaping
        // one, and the toast and the check below show it is still not fetched.
        picker.findViewById(R.id.getNew_Stickers).performClick();
        waitFor(() -> "Selected data not available, try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(escape.exists());
    }

    @Test
    public void addButtonFetchesMissingAndSmallStickersThenHides() throws Exception {
        File dir = downloadedPack(1, "stickers.hearts", "sticker_1.png");
        // A 10-byte file is listed by the picker but fetched again by the add button.
        Files.write(new File(dir, "sticker_2.png").toPath(), new byte[10]); // under 1 KB: fetched again
        ChooseStickerPackActivity picker = Robolectric.buildActivity(ChooseStickerPackActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        FloatingActionButton add = picker.findViewById(R.id.getNew_Stickers);
        // Both files count, the 10-byte one included.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertTrue(add.isOrWillBeShown());

        add.performClick();
        // The default answer for pack 1 has three stickers: sticker_2.png is replaced,
        // sticker_3.png is added, and then the button hides.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertTrue(add.isOrWillBeHidden());
        assertTrue(new File(dir, "sticker_2.png").length() > 1024);
        assertTrue(new File(dir, "sticker_3.png").length() > 1024);
    }

    @Test
    public void emptyListsCloseTheDialog() throws Exception {
        // Both lists answer success with no items, the case where each dialog must still be
        // dismissed.
        answer("/api/sticker_packs", new String[]{"{success:1,result:[]}"});
        answer("/api/stickers", new String[]{"{success:1,result:[]}"});
        // A marked pack in the database lets the store list one pack even though the server sends
        // none.
        downloadedPack(1, "stickers.hearts", "sticker_1.png");
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        // The store's dialog must close after the empty pack list, and again after tapping the
        // pack with an empty sticker list.
        waitFor(() -> !store.progressDialog.isShowing());
        RecyclerView packs = store.findViewById(R.id.recycler_view_sticker_packages);
        waitFor(() -> packs.getChildCount() == 1);
        packs.getChildAt(0).performClick();
        waitFor(() -> !store.progressDialog.isShowing());

        ChooseStickerPackActivity picker = Robolectric.buildActivity(ChooseStickerPackActivity.class).setup().get();
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridView)).getAdapter().getCount() == 1);
        // The picker's add button with an empty sticker list must close its dialog too.
        picker.findViewById(R.id.getNew_Stickers).performClick();
        waitFor(() -> !picker.progressDialog.isShowing());
    }

    @Test
    public void failedOrOfflineFetchesLeaveThePackUnmarked() throws Exception {
        // broken.png's body is cut off part way; the answer below pairs it with gone.png, and
        // neither may leave a file.
        AppTestSupport.breakMidBody(server, "/files/stickers/1/stickers/broken.png");
        answer("/api/stickers", new String[]{"{success:1,result:[{sticker_id:'1',sticker_image_name:'a.png',sticker_image_path:'"
                + b64("1/stickers/broken.png") + "'},{sticker_id:'2',sticker_image_name:'b.png',sticker_image_path:'"
                + b64("1/stickers/gone.png") + "'}]}"});
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView packs = store.findViewById(R.id.recycler_view_sticker_packages);
        waitFor(() -> packs.getChildCount() == 2);
        packs.getChildAt(0).performClick();
        waitFor(() -> "Selected pack not available, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // list() would be null if the folder were missing, so the folder exists but is empty: the
        // cut-off download left no partial file.
        assertEquals(0, new File(Global.stickerDir, ".1").list().length);
        assertNull(Global.dbHelper.getDownloadedStickerPacks());

        // Cleared so the wait below needs a new toast, not the same text left from the first
        // attempt.
        ShadowToast.reset();
        String filesUrl = Global.serverUrl;
        // Port 0 binds a free port, and the socket closes with the try block, so nothing listens
        // on that port afterwards.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) { // the file server can't be reached
            Global.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        packs.getChildAt(0).performClick();
        waitFor(() -> "Selected pack not available, try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new File(Global.stickerDir, ".1").list().length); // no empty file stands for a sticker
        // Restored before the picker part, whose fetch then reaches the test server and fails on
        // the same broken and missing files.
        Global.serverUrl = filesUrl;

        // Marks pack 1 with one good sticker so the picker has a pack whose add button can run.
        File dir = downloadedPack(1, "stickers.hearts", "sticker_1.png");
        ChooseStickerPackActivity picker = Robolectric.buildActivity(ChooseStickerPackActivity.class).setup().get();
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridView)).getAdapter().getCount() == 1);
        picker.findViewById(R.id.getNew_Stickers).performClick();
        waitFor(() -> "Selected data not available, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The failed fetch adds no file beside sticker_1.png.
        assertEquals(1, dir.list().length);

        // The offline check happens before any request: the no-internet toast is already there
        // right after the click, with no wait.
        AppTestSupport.goOffline();
        packs.getChildAt(1).performClick();
        assertEquals(store.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Pack 2 was not marked, so only pack 1 from above counts as downloaded.
        assertEquals(1, Global.dbHelper.getDownloadedStickerPacks().size());
    }
}
