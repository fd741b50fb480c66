/*
 * Holds a picture made of up to four layers and lets the user place the photo and the stickers on
 * it by touch. All placement is kept in the picture's own pixels: each Item's matrix maps its
 * bitmap into the picture, and only drawing and touch convert to view pixels through fit, offsetX
 * and offsetY, which updateFit recomputes every time. setPicture must give at least one non-null
 * bitmap before setPhoto, addSticker or renderPicture, because the picture size comes from it. A
 * touch-down picks the target once. The moves that follow change only that target's matrix, and
 * every change is made after the transforms already on it.
 */
package app.calroren.photoframes.loveheartphotoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The picture both editors work on: an image below (the background), the user's photo, an image on
 * top (the frame) and the stickers, in the pixels of the base image (whichever of the two is set)
 * and drawn fitted into the view. One finger moves the sticker it lands on, or else the photo; two
 * fingers zoom and turn it.
 */
public class PhotoEditorView extends View {
    /**
     * Tracks two pointers. The first two fingers are the only ones that zoom and turn.
     */
    private final PointerTracker tracker = new PointerTracker(2);
    /**
     * Filtering smooths bitmaps that are scaled or rotated by their matrices or by the fit.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Drawn in list order, so a later sticker covers an earlier one. pick walks the list backwards
     * for the same reason.
     */
    final ArrayList<Item> stickers = new ArrayList<>();
    private Bitmap below, above;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, even if the finger leaves the item.
     */
    private Item target;
    Item photo;
    // Picture pixels to view pixels, and where the picture starts in the view.
    private float fit, offsetX, offsetY;

    /** A bitmap placed on the picture by its own matrix. */
    static class Item {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();

        // Centred, scaled to fit the given part of the picture.
        Item(Bitmap bitmap, int width, int height, float part) {
            this.bitmap = bitmap;
            // Example: a 300x200 sticker on a 900x900 picture with part 1/3 gets scale min(3, 4.5)
            // / 3 = 1. It is then moved to ((900-300)/2, (900-200)/2) = (300, 350).
            float scale = part * Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        }
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPicture(Bitmap below, Bitmap above) {
        this.below = below;
        this.above = above;
        invalidate();
    }

    public int getPictureWidth() {
        // Throws a NullPointerException if both layers are null. Callers check, or rely on
        // setPicture having run.
        return (below != null ? below : above).getWidth();
    }

    public int getPictureHeight() {
        return (below != null ? below : above).getHeight();
    }

    public void setPhoto(Bitmap bitmap) {
        // Replaces any earlier photo with a fresh centred one, so a previous placement is lost.
        photo = new Item(bitmap, getPictureWidth(), getPictureHeight(), 1f);
        invalidate();
    }

    /** A new sticker goes in the middle, a third of the picture's size. */
    public void addSticker(Bitmap bitmap) {
        stickers.add(new Item(bitmap, getPictureWidth(), getPictureHeight(), 1f / 3));
        invalidate();
    }

    /** The picture at its own size: what is below, the photo as placed, what is on top, the stickers. */
    public Bitmap renderPicture() {
        // Drawn at the picture's full size with no fit applied, so the output does not depend on
        // the view's size.
        Bitmap picture = Bitmap.createBitmap(getPictureWidth(), getPictureHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(picture));
        return picture;
    }

    private void drawPicture(Canvas canvas) {
        // JPEG keeps no transparency, so what nothing covers is white.
        canvas.drawColor(Color.WHITE);
        if (below != null) canvas.drawBitmap(below, 0, 0, paint);
        if (photo != null) canvas.drawBitmap(photo.bitmap, photo.matrix, paint);
        if (above != null) canvas.drawBitmap(above, 0, 0, paint);
        // Stickers come after the top layer, so they stay visible over the frame.
        for (Item sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, paint);
        }
    }

    private void updateFit() {
        // Uses the smaller ratio so the whole picture fits. Example: a 1080x1920 view and a
        // 900x900 picture give fit = min(1.2, 2.13) = 1.2, offsetX = 0 and offsetY = (1920 - 1080)
        // / 2 = 420.
        fit = Math.min((float) getWidth() / getPictureWidth(), (float) getHeight() / getPictureHeight());
        offsetX = (getWidth() - getPictureWidth() * fit) / 2;
        offsetY = (getHeight() - getPictureHeight() * fit) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no layer there is no picture size, so nothing is drawn.
        if (below == null && above == null) return;
        updateFit();
        // Save and restore keep the translate and scale from leaking into later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(fit, fit);
        drawPicture(canvas);
        canvas.restore();
    }

    /** The topmost sticker under the picture point, or else the photo. */
    private Item pick(float x, float y) {
        Matrix inverse = new Matrix();
        // Starts from the last sticker, so the topmost one under the finger wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Item sticker = stickers.get(i);
            float[] point = {x, y};
            sticker.matrix.invert(inverse);
            // The inverse brings the picture point back into the sticker's own bitmap pixels,
            // where the bounds test is a plain rectangle even after rotation.
            inverse.mapPoints(point);
            // The bounds are half-open: the point exactly at width or height is outside.
            if (point[0] >= 0 && point[1] >= 0 && point[0] < sticker.bitmap.getWidth() && point[1] < sticker.bitmap.getHeight()) {
                return sticker;
            }
        }
        // The photo is returned even when the point is off it, and it is null if no photo is set.
        return photo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unclaimed when there is no picture to edit.
        if (below == null && above == null) return false;
        // The tracker must see every event, including downs and ups, before its deltas are read
        // below.
        tracker.onTouchEvent(event);
        // Recomputed here as well, so a touch that comes before any draw, or after a resize, still
        // maps correctly.
        updateFit();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // View pixels to picture pixels. With the fit example above, a touch at (540, 960)
            // becomes ((540-0)/1.2, (960-420)/1.2) = (450, 450).
            target = pick((event.getX() - offsetX) / fit, (event.getY() - offsetY) / fit);
        }
        // Only moves change the picture: on a finger's lifting the tracker still holds the other
        // finger's last step, which would be applied twice.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || target == null) return true;
        if (tracker.isPointerActive(0) && tracker.isPointerActive(1)) {
            Vector2D before = tracker.getCurrentDelta(0, 1);
            Vector2D now = tracker.getStartDelta(0, 1);
            // The pivot is the target's centre in picture pixels, taken through its current
            // matrix, so zooming and turning keep the item in place rather than following the
            // fingers' midpoint.
            float[] centre = {target.bitmap.getWidth() / 2f, target.bitmap.getHeight() / 2f};
            target.matrix.mapPoints(centre);
            // Skipped when that delta has zero length, which would divide by zero.
            if (before.length() > 0) {
                // Example: lengths of 300 for now and 200 for before give a zoom of 1.5.
                float zoom = now.length() / before.length();
                target.matrix.postScale(zoom, zoom, centre[0], centre[1]);
            }
            // angleBetween is taken as radians here, since the result is converted to degrees for
            // postRotate.
            target.matrix.postRotate((float) Math.toDegrees(Vector2D.angleBetween(before, now)), centre[0], centre[1]);
        } else {
            // Uses pointer 1 when pointer 0 has lifted, so the remaining finger keeps dragging.
            Vector2D movement = tracker.getMovement(tracker.isPointerActive(0) ? 0 : 1);
            // Tracker movement is in view pixels. Dividing by fit turns 12 view pixels at fit 1.2
            // into 10 picture pixels.
            target.matrix.postTranslate(movement.getX() / fit, movement.getY() / fit);
        }
        invalidate();
        return true;
    }
}
