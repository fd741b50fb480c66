/*
 * Walks the frame screens against the local server: the splash and home lead to the frame type
 * list, a type to its tabs of frames and backgrounds, and a grid item to the editor with the
 * photo's path. answer() installs a handler for /api/frame_list whose reply the test can swap at
 * any time, and it records each request body in lastRequest. Screens are chained with next(),
 * which starts each activity from the intent the previous one launched, so extras pass along as
 * they would in the app.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static app.calroren.photoframes.loveheartphotoframe.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/** Home's Start to a frame type, its frames and backgrounds from the server, and a frame to the editor. */
@RunWith(RobolectricTestRunner.class)
public class FrameTypesTest {
    private HttpServer server;
    /**
     * Both fields are shared with the server's handler thread, so they are volatile.
     */
    private volatile String lastRequest, answer;

    @Before
    public void setUp() throws Exception {
        grantPermissions();
        // Each test gets its own server. tearDown stops it, so the port is freed.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void startPickTypeFetchFramesAndOpenEditorWithOne() throws Exception {
        Activity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        Activity home = next(splash, MainOptionChoiceActivity.class);
        home.findViewById(R.id.btn_start).performClick();
        ChooseFrameTypeActivity types = next(home, ChooseFrameTypeActivity.class);
        GridView typeGrid = types.findViewById(R.id.gridview_frame_types);
        // The sample server data has two frame types.
        assertEquals(2, typeGrid.getCount());
        typeGrid.performItemClick(null, 0, 0);
        ChoosePhotoFramesActivity frames = next(types, ChoosePhotoFramesActivity.class);
        assertEquals("Love Hearts", ((TextView) frames.findViewById(R.id.txtTitle)).getText().toString());

        GridView grid = clickAdd(frames, PhotoFramesFragment.class);
        waitFor(() -> grid.getCount() == 3);
        assertEquals("3 New frames added", ShadowToast.getTextOfLatestToast());
        String shown = (String) grid.getItemAtPosition(1);
        // Frames for type 1 are kept in the hidden folder ".1" under Global.appFramesDir.
        assertEquals(new File(Global.appFramesDir, ".1"), new File(shown).getParentFile());
        grid.performItemClick(null, 1, 1);
        assertEquals(shown, AppConfig.selectedFramePath);
        // A tap on a frame opens a dialog to choose between the camera and the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(frames).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's file provider, whose authority is the package name
        // plus ".provider".
        assertEquals(frames.getPackageName() + ".provider", output.getAuthority());
        shadowOf(frames).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = nextIntent(frames, PhotoFrameEditorActivity.class);
        assertEquals(Global.tempImageDir + "/temp.jpg", editor.getStringExtra("pic"));
        // Index 0 tells the editor the photo came from the camera.
        assertEquals(0, editor.getIntExtra("index", -1));

        grid.performItemClick(null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(frames).getNextStartedActivity();
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The screen resolves the content URI to a file path through this cursor: the first row
        // and column 0 give the path.
        shadowOf(frames.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return "/sdcard/DCIM/me.jpg"; }
            public void close() { }
        });
        shadowOf(frames).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        editor = nextIntent(frames, PhotoFrameEditorActivity.class);
        assertEquals("/sdcard/DCIM/me.jpg", editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
    }

    @Test
    public void typeListSaysWhenEmptyAndTabsFollowTheCounts() throws Exception {
        ChooseFrameTypeActivity empty = Robolectric.buildActivity(ChooseFrameTypeActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoFrameType).getVisibility());
        // Beta is the only trending type, and it is listed first, ahead of Alpha's lower id.
        Global.dbHelper.saveMultiApp(type(4, "Alpha", false, 2, 0));
        Global.dbHelper.saveMultiApp(type(5, "Beta", true, 0, 2));
        Global.dbHelper.saveMultiApp(type(6, "Gamma", false, 3, 2));
        String[] names = {"Beta", "Alpha", "Gamma"};
        String[] tabs = {"Backgrounds", "Frames", "FramesBackgrounds"};
        ChoosePhotoFramesActivity frames = null;
        for (int i = 0; i < 3; i++) {
            ChooseFrameTypeActivity types = Robolectric.buildActivity(ChooseFrameTypeActivity.class).setup().get();
            GridView grid = types.findViewById(R.id.gridview_frame_types);
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.txt_frame_type_name)).getText().toString());
            grid.performItemClick(null, i, i);
            frames = next(types, ChoosePhotoFramesActivity.class);
            // Beta has only backgrounds, so its one tab asks for tab "1". The others start on "0".
            assertEquals(i == 0 ? "1" : "0", AppConfig.selectedTab); // a lone backgrounds tab asks for backgrounds
            ViewPager pager = frames.findViewById(R.id.view_pager);
            String titles = "";
            for (int t = 0; t < pager.getAdapter().getCount(); t++) titles += pager.getAdapter().getPageTitle(t);
            // Tabs follow the counts: no frames means no Frames tab, and no backgrounds means no
            // Backgrounds tab.
            assertEquals(tabs[i], titles);
        }
        // These values come from the last type picked, Gamma, whose package comes from type() as
        // "pkg." plus the id.
        assertEquals("6", AppConfig.frameCategory);
        assertEquals("Gamma", AppConfig.title);
        assertEquals("pkg.6", AppConfig.packageName);
        TabLayout tabLayout = frames.findViewById(R.id.tabs);
        tabLayout.getTabAt(1).select();
        // Selecting a tab writes its index into AppConfig.selectedTab.
        assertEquals("1", AppConfig.selectedTab);
        tabLayout.getTabAt(0).select();
        assertEquals("0", AppConfig.selectedTab);
    }

    @Test
    public void framesUnder1KbAreFetchedAgainButNotCountedNew() throws Exception {
        File dir = new File(Global.appFramesDir, ".1");
        dir.mkdirs();
        // A 10-byte file counts as under 1 KB and is fetched again. The 2048-byte one is kept.
        write(new File(dir, "frame_1.png"), 10);
        write(new File(dir, "frame_2.png"), 2048);
        clickAdd(pickHearts(), PhotoFramesFragment.class);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Only frame_3 is new. The fetched-again frame_1 is not counted.
        assertEquals("1 New frames added", ShadowToast.getTextOfLatestToast());
        assertEquals(new File("stubs/server/data/frames/1/frames/frame_1.png").length(), new File(dir, "frame_1.png").length());
        assertEquals(2048, new File(dir, "frame_2.png").length());
        assertTrue(new File(dir, "frame_3.png").exists());
    }

    @Test
    public void backgroundNamesLeavingTheFolderAreSkippedAndATapOpensTheBgEditor() throws Exception {
        // The first row's name would leave the folder, so it is skipped, and only the second is
        // saved.
        answer("{\"success\":1,\"frames\":[" + row("../escape.png", "bg_1.png") + "," + row("bg_ok.png", "bg_2.png") + "]}");
        ChoosePhotoFramesActivity frames = pickHearts();
        ((TabLayout) frames.findViewById(R.id.tabs)).getTabAt(1).select();
        GridView grid = clickAdd(frames, FrameListFragment.class);
        waitFor(() -> grid.getCount() == 1);
        // The request is checked only after a grid update has shown it was answered.
        assertTrue(lastRequest.contains("frame_type=1"));
        assertEquals("1 New background added", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Global.folderFramesDir, "escape.png").exists());
        grid.performItemClick(null, 0, 0);
        assertEquals(new File(Global.folderFramesDir, ".1/bg_ok.png").getPath(), AppConfig.selectedFrame);
        nextIntent(frames, PhotoBgEditorActivity.class);
    }

    @Test
    public void aRefusalShowsTheServersMessageAndOfflineSaysSo() throws Exception {
        answer("{\"success\":0,\"msg\":\"Come back tomorrow\"}");
        ChoosePhotoFramesActivity frames = pickHearts();
        clickAdd(frames, PhotoFramesFragment.class);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Come back tomorrow", ShadowToast.getTextOfLatestToast());
        // The refusal also closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        goOffline();
        clickAdd(frames, PhotoFramesFragment.class);
        // Checked with no wait, so the offline message appears before any request is made.
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBrokenOrMissingDownloadsAddNothingAndCloseTheDialog() throws Exception {
        // broken.png breaks off mid-body, while gone.png has no file on the server at all.
        breakMidBody(server, "/files/frames/1/backgrounds/broken.png");
        pickHearts();
        // The screen as the system makes it again, after a rotation.
        ActivityController<ChoosePhotoFramesActivity> controller = Robolectric.buildActivity(ChoosePhotoFramesActivity.class).setup();
        // Recreating checks that the fragments still work when the system builds the screen again.
        ChoosePhotoFramesActivity frames = controller.recreate().get();
        File[] dirs = {new File(Global.appFramesDir, ".1"), new File(Global.folderFramesDir, ".1")};
        String[] none = {"Frames not available, try again later", "Background not available, try again later"};
        for (int t = 0; t < 2; t++) {
            ((TabLayout) frames.findViewById(R.id.tabs)).getTabAt(t).select();
            answer("{\"success\":1,\"frames\":[]}");
            clickAdd(frames, t == 0 ? PhotoFramesFragment.class : FrameListFragment.class);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            answer("{\"success\":1,\"frames\":[" + row("a.png", "broken.png") + "," + row("b.png", "gone.png") + "]}");
            clickAdd(frames, t == 0 ? PhotoFramesFragment.class : FrameListFragment.class);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(none[t], ShadowToast.getTextOfLatestToast());
            // Neither the broken nor the missing file leaves anything behind in the folder.
            assertEquals(0, dirs[t].list().length);
        }
    }

    /** The server's frame types stored as the splash does, then the first (Love Hearts) picked. */
    private ChoosePhotoFramesActivity pickHearts() throws Exception {
        // Fixed, since AppConfig.screenWidth is static and keeps whatever an earlier test set.
        AppConfig.screenWidth = 1080;
        Global.loadAppList(app().getPackageName());
        ChooseFrameTypeActivity types = Robolectric.buildActivity(ChooseFrameTypeActivity.class).setup().get();
        ((GridView) types.findViewById(R.id.gridview_frame_types)).performItemClick(null, 0, 0);
        return next(types, ChoosePhotoFramesActivity.class);
    }

    private static GridView clickAdd(ChoosePhotoFramesActivity frames, Class<? extends Fragment> tab) {
        // Only fragments that were created are searched. A tab that does not exist fails with an
        // AssertionError.
        for (Fragment f : frames.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                f.getView().findViewById(R.id.getNew_frame).performClick();
                return f.getView().findViewById(R.id.gridview_frames);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        // Takes the next started intent from the queue, so each call consumes one launch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    private void answer(String json) {
        // HttpServer refuses a second context for the same path, so the handler is created only
        // once. Because it reads the field on each request, later calls just swap the reply.
        if (answer == null) server.createContext("/api/frame_list", ex -> {
            lastRequest = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        answer = json;
    }

    private static String row(String name, String serverFile) {
        // frame_path carries the Base64 of a path under 1/backgrounds/, the same server folder
        // that breakMidBody's path names.
        String path = Base64.getEncoder().encodeToString(("1/backgrounds/" + serverFile).getBytes());
        return "{\"frame_id\":\"1\",\"frame_name\":\"" + name + "\",\"frame_path\":\"" + path + "\"}";
    }

    private static JSONObject type(int id, String name, boolean trending, int frames, int bgs) throws Exception {
        return new JSONObject().put("multi_apps_id", id).put("app_name", name).put("app_package", "pkg." + id)
                .put("app_icon", "").put("is_trending", trending).put("is_enable", true).put("is_delete", false)
                .put("total_frame", frames).put("total_bg", bgs);
    }

    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A file of the given size made of zero bytes. Only its length matters to the tests.
            out.write(new byte[size]);
        }
    }
}
