/*
 * Drives the photo editors end to end under Robolectric with native graphics. Helpers write
 * solid-colour PNGs to the cache, build multi-pointer touch events and compare pixels within a
 * tolerance. Each editor test builds an activity on generated pictures, feeds it touches, answers
 * the sticker screen's result, saves, then checks colours in the decoded output. The gesture tests
 * read the photo and sticker matrices directly. Static AppConfig fields are set before each
 * activity is built, because buildActivity(...).setup() creates the activity at once.
 */
package app.calroren.photoframes.loveheartphotoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    @Before
    public void setUp() {
        // Each test starts with the app's permissions granted through AppTestSupport.
        AppTestSupport.grantPermissions();
    }

    /** A PNG of one colour, with a transparent middle (all but a 20 px border) when hole is set. */
    static String image(File file, int w, int h, int color, boolean hole) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The int array is all zeros, which are fully transparent ARGB pixels. Stride w - 40 and
        // offset (20, 20) make it cover the inner (w - 40) x (h - 40) rectangle: for a 100 px
        // image that is 60x60, spanning 20..79 and leaving a 20 px opaque border.
        if (hole) b.setPixels(new int[(w - 40) * (h - 40)], 0, w - 40, 20, 20, w - 40, h - 40);
        // Creates the cache or temp folder when it is missing, since FileOutputStream cannot
        // create directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel, so the transparent hole survives; the quality argument
            // does not apply to PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static File file(String name) {
        return new File(AppTestSupport.app().getCacheDir(), name);
    }

    static void touch(View view, int action, float... xy) {
        // Pointer ids start at 0, as in a fresh gesture.
        view.dispatchTouchEvent(event(0, action, xy));
    }

    /** A touch event whose pointers have the ids firstId, firstId + 1, ... */
    static MotionEvent event(int firstId, int action, float... xy) {
        // xy holds one x,y pair per pointer; an odd trailing value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coords: no meta state or buttons, x and y precision 1, device 0, no
        // edge flags, source or flags; down and event times are both 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void assertColor(int expected, Bitmap picture, int x, int y) {
        int pixel = picture.getPixel(x, y);
        // Alpha is not compared. Each colour channel must be within 15 of the expected value,
        // which allows for blending where the picture is scaled. The failure message shows the
        // pixel in hex and its position.
        assertTrue(Integer.toHexString(pixel) + " at " + x + "," + y, Math.abs(Color.red(pixel) - Color.red(expected)) < 16
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 16 && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 16);
    }

    static PhotoFrameEditorActivity openFrameEditor() throws Exception {
        // A blue 100x100 frame with a transparent middle at 20..79, so the photo can show only
        // inside that square.
        AppConfig.selectedFramePath = image(file("frame.png"), 100, 100, Color.BLUE, true);
        Intent open = new Intent(AppTestSupport.app(), PhotoFrameEditorActivity.class)
                .putExtra("pic", image(file("photo.png"), 50, 50, Color.RED, false)).putExtra("index", 1);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached before the test touches them.
        return Robolectric.buildActivity(PhotoFrameEditorActivity.class, open).setup().get();
    }

    /**
     * Drags the photo 120 view px right (37.5 picture px: the 100 px picture is drawn 3.2 times as
     * big), adds a sticker through the sticker screen's result, saves and returns the saved picture.
     */
    static Bitmap dragAddStickerAndSave(PhotoEditorActivity editor) throws Exception {
        View view = editor.findViewById(R.id.editor_view);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The moves go to offsets 0, 40, 80 and 120 px. The first repeats the down position, and
        // each step stays below the 64 px jump that the view ignores (see the gesture test).
        for (int i = 0; i <= 3; i++) touch(view, MotionEvent.ACTION_MOVE, x + 40 * i, y);
        touch(view, MotionEvent.ACTION_UP, x + 120, y);
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.btn_sticker).performClick();
        // The sticker button must start ChooseStickerPackActivity for a result; sending back
        // imgPath then adds a green 30x30 sticker.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseStickerPackActivity.class.getName(), pick.getComponent().getClassName());
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("imgPath", image(file("sticker.png"), 30, 30, Color.GREEN, false)));
        // Saving must start the share screen with choice 1 and the saved file's path, inside the
        // app-named folder on external storage.
        editor.findViewById(R.id.btn_save).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1, share.getIntExtra("choice", 0));
        File saved = new File(share.getStringExtra("ImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        Bitmap picture = PhotoEditorActivity.decode(saved.getPath());
        // The centre of the saved picture is green, so the sticker lies over the middle.
        assertColor(Color.GREEN, picture, 50, 50);
        return picture;
    }

    @Test
    public void frameEditorFramesDraggedPhotoWithStickerAndSharesIt() throws Exception {
        Bitmap picture = dragAddStickerAndSave(openFrameEditor());
        // Blue at (50, 5) is the frame's opaque border. White at (25, 50), inside the hole, means
        // no photo covers that spot after the photo moved 37.5 px right. Red at (50, 25) is photo.
        assertColor(Color.BLUE, picture, 50, 5);
        assertColor(Color.WHITE, picture, 25, 50);
        assertColor(Color.RED, picture, 50, 25);
    }

    @Test
    public void bgEditorPutsCameraPhotoOnBackgroundWithStickerAndSharesIt() throws Exception {
        // The background editor reads its picture from AppConfig.selectedFrame, not
        // selectedFramePath.
        AppConfig.selectedFrame = image(file("bg.png"), 100, 100, Color.BLUE, false);
        PhotoBgEditorActivity editor = Robolectric.buildActivity(PhotoBgEditorActivity.class).setup().get();
        // A dialog is up once the editor starts; its camera button must launch an image-capture
        // intent for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output is faked by writing a 50x25 red picture where the editor expects it,
        // before the result arrives. The content is PNG despite the .jpg name, and bitmap decoding
        // goes by the content. The result intent is null, so the editor must read this file.
        image(new File(Global.tempImageDir, "temp.jpg"), 50, 25, Color.RED, false);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap picture = dragAddStickerAndSave(editor);
        // Blue at (50, 10) and (25, 50) is background with no photo over it; red at (50, 30) is
        // the photo.
        assertColor(Color.BLUE, picture, 50, 10);
        assertColor(Color.BLUE, picture, 25, 50);
        assertColor(Color.RED, picture, 50, 30);
    }

    static float[] values(Matrix matrix) {
        // getValues fills [0] with s·cosθ, [2] with the x translation and [3] with s·sinθ for a
        // matrix that scales by s and turns by θ. The assertions below rely on this.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void secondFingerZoomsAndTurnsUntilLiftedAndJumpsAreIgnored() throws Exception {
        PhotoEditorView view = openFrameEditor().editorView;
        float[] start = values(view.photo.matrix);
        // Puts pointer index 1 into the action's index bits, marking the second finger as the one
        // going down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 110, 100, 210, 150);
        // From (100, 0) between the fingers to (100, 50): 1.118 times as big, turned 26.57 degrees.
        float[] turned = values(view.photo.matrix);
        // The scale is hypot([0], [3]). It is compared with start[0], which equals the starting
        // scale only while the photo starts unturned.
        assertEquals(Math.hypot(100, 50) / 100, Math.hypot(turned[0], turned[3]) / start[0], 0.001);
        assertEquals(Math.toDegrees(Math.atan2(50, 100)), Math.toDegrees(Math.atan2(turned[3], turned[0])), 0.01);
        // Lifting changes nothing; the finger left only moves it, 32 view px = 10 picture px.
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 110, 100, 210, 150);
        assertArrayEquals(turned, values(view.photo.matrix), 0.0001f);
        touch(view, MotionEvent.ACTION_MOVE, 110, 100);
        touch(view, MotionEvent.ACTION_MOVE, 142, 100);
        float[] moved = values(view.photo.matrix);
        // Only the x translation may change: scale and turn stay as they were after the two-finger
        // gesture.
        turned[2] += 10;
        assertArrayEquals(turned, moved, 0.001f);
        // A jump of 64 px or more is ignored.
        touch(view, MotionEvent.ACTION_MOVE, 242, 100);
        assertArrayEquals(moved, values(view.photo.matrix), 0.0001f);
        touch(view, MotionEvent.ACTION_UP, 242, 100);
        // A sticker under the finger moves instead of the photo.
        view.addSticker(view.photo.bitmap);
        float[] sticker = values(view.stickers.get(0).matrix);
        // (160, 211) has to fall on the new sticker. The 32 px drag then moves the sticker's x
        // translation by 10, while the photo matrix stays at moved.
        touch(view, MotionEvent.ACTION_DOWN, 160, 211);
        touch(view, MotionEvent.ACTION_MOVE, 160, 211);
        touch(view, MotionEvent.ACTION_MOVE, 192, 211);
        assertEquals(sticker[2] + 10, values(view.stickers.get(0).matrix)[2], 0.001);
        assertArrayEquals(moved, values(view.photo.matrix), 0.0001f);
    }

    @Test
    public void decodingAPictureClosesTheFileItReads() throws Exception {
        String path = image(file("page.png"), 100, 100, Color.RED, false);
        // /proc/self/fd lists this process's open file descriptors. Any rise in its count over 50
        // decodes shows files left open. Allowing fewer than 25 new entries leaves room for
        // unrelated descriptors, while leaking one per decode would reach 50.
        File openFiles = new File("/proc/self/fd");
        int before = openFiles.list().length;
        for (int i = 0; i < 50; i++) ImagePagerAdapter.decodeSampledBitmap(path, 50, 50);
        assertTrue(openFiles.list().length - before < 25);
    }

    @Test
    public void theFingerLeftWhenTheFirstIsLiftedMovesUntilItIsLiftedToo() {
        PointerTracker tracker = new PointerTracker(2);
        tracker.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 100, 100));
        tracker.onTouchEvent(event(0, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
        // With no index bits set, the pointer-up refers to index 0, so the finger with id 0 lifts.
        tracker.onTouchEvent(event(0, MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100));
        // Later events carry only id 1, now at index 0, as the system sends them after the first
        // finger lifts.
        tracker.onTouchEvent(event(1, MotionEvent.ACTION_MOVE, 200, 100));
        tracker.onTouchEvent(event(1, MotionEvent.ACTION_MOVE, 232, 100));
        // Id 1 moved from 200 to 232: a movement of 32 px since its previous event.
        assertEquals(32, tracker.getMovement(1).getX(), 0.001);
        tracker.onTouchEvent(event(1, MotionEvent.ACTION_UP, 232, 100));
        // Lifting the last finger leaves no pointer tracked.
        assertEquals(0, tracker.countActivePointers());
    }
}
