/*
 * Exercises ResizeActivity through its views under Robolectric: opening with a photo, reloading,
 * touch gestures, the unit buttons, editing and chaining the size fields, swapping, going back and
 * resizing the workspace. Every test starts from open(), which fills MainActivity's static photo
 * and path directly instead of going through a pick, then advances the main looper so delayed
 * posts and the layout pass have run. Some assertions call open() a second time and still see the
 * unit and sizes set earlier, so those values outlive the activity.
 */
package elrirex.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResizeActivityTest {
    static ResizeActivity open() {
        // A fixed 1200 x 900 red photo gives the size and coverage checks known numbers.
        MainActivity.Main_Pic1 = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        MainActivity.Main_Pic1.eraseColor(Color.RED);
        MainActivity.Path = "/sdcard/DCIM/holiday.jpg";
        ResizeActivity activity = Robolectric.buildActivity(ResizeActivity.class).setup().get();
        // Moving the looper clock 600 ms ahead runs anything posted with a delay up to that long;
        // idle() then runs what those tasks posted in turn.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idle();
        return activity;
    }

    /** Runs the layout pass and the short posts that refit the photo. */
    static void idle() {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    static String text(ResizeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the photo, of the given size, covers the whole frame. */
    static boolean covered(ResizeActivity activity, int width, int height) {
        View frame = activity.findViewById(R.id.relativeLayoutImageView);
        RectF photo = new RectF(0, 0, width, height);
        ((ImageView) activity.findViewById(R.id.imageViewPhoto)).getImageMatrix().mapRect(photo);
        // Compares in the image view's coordinates against a rectangle from 0,0, treating them as
        // the frame's; edges that coincide still count as contained.
        return photo.contains(new RectF(0, 0, frame.getWidth(), frame.getHeight()));
    }

    @Test
    public void opensWithPhotoNameSizeDefaultsAndCoveredFrame() {
        ResizeActivity activity = open();
        assertEquals("holiday.jpg", text(activity, R.id.textViewImageInfoName));
        assertEquals("1200 x 900", text(activity, R.id.textViewImageInfoSize));
        assertEquals("800", text(activity, R.id.editTextWidth));
        assertEquals("600", text(activity, R.id.editTextHeight));
        assertEquals("<= 4000 pixel", text(activity, R.id.textViewMaxValue));
        View frame = activity.findViewById(R.id.relativeLayoutImageView);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(Color.DKGRAY, ((ColorDrawable) frame.getBackground()).getColor());
        // 800 x 600 gives 4/3; the photo is also 4/3 here, but the mm test shows the frame follows
        // the typed sizes, turning 3/2 while the photo stays 4/3.
        assertEquals(4 / 3f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
        assertTrue(covered(activity, 1200, 900));
    }

    @Test
    public void loadButtonReplacesThePhotoUnlessCancelled() {
        ResizeActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.buttonLoadPhoto).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled second pick must leave the previous photo and its name untouched.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("holiday.jpg", text(activity, R.id.textViewImageInfoName));
        activity.findViewById(R.id.buttonLoadPhoto).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(MainActivityTest.PHOTO));
        // Lets the refit for the new photo run before coverage is checked.
        idle();
        assertEquals("photo.jpg", text(activity, R.id.textViewImageInfoName));
        assertEquals("640 x 480", text(activity, R.id.textViewImageInfoSize));
        ImageView photoView = activity.findViewById(R.id.imageViewPhoto);
        // The view shows the new bitmap at its own 640 width, not scaled down to the old one.
        assertEquals(640, ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth());
        assertTrue(covered(activity, 640, 480));
    }

    /** A touch event with one pointer for each pair of coordinates. */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times, meta and button state, device id, edge flags, source and flags are zero and
        // both precisions 1; only the action, ids and positions matter to the listener.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchDragsPinchesAndTwistsThePhoto() {
        ResizeActivity activity = open();
        ViewGroup frame = activity.findViewById(R.id.relativeLayoutImageView);
        View photo = activity.findViewById(R.id.imageViewPhoto);
        // Dispatching through the frame routes each event to the photo, whose translation, scale
        // and rotation are then read back.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 110));
        // The one-finger drag of (30,10) moves the photo by exactly that from its zero start.
        assertEquals(30, photo.getTranslationX(), 0.01f);
        assertEquals(10, photo.getTranslationY(), 0.01f);
        // Packs pointer index 1 into the action's upper bits, as a real second-finger-down event
        // carries it.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // A fresh down starts a new gesture that captures the 30, 10 translation left by the drag.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        frame.dispatchTouchEvent(touch(secondDown, 100, 100, 200, 100));
        // Fingers 100 apart spread evenly to 150 apart around the same midpoint (150,100): scale
        // 1.5, no move, no turn.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 100, 225, 100));
        assertEquals(1.5f, photo.getScaleX(), 0.01f);
        assertEquals(1.5f, photo.getScaleY(), 0.01f);
        // Same midpoint and spread as that move, but the pair is now vertical: measured from the
        // gesture start the angle goes from 0 to 90 while scale stays 1.5.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 25, 150, 175));
        assertEquals(90, photo.getRotation(), 0.01f);
        assertEquals(1.5f, photo.getScaleX(), 0.01f);
        // Translation is still 30 because neither the pinch nor the twist moved the midpoint.
        assertEquals(30, photo.getTranslationX(), 0.01f);
    }

    static int colour(int id) {
        // Reads a colour resource from the application context to compare against what the buttons
        // show.
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void unitButtonHighlightsSavesAndShowsThatUnit() {
        ResizeActivity activity = open();
        Button mm = activity.findViewById(R.id.buttonMm);
        mm.performClick();
        assertEquals(colour(R.color.accent), ((ColorDrawable) mm.getBackground()).getColor());
        assertEquals(colour(R.color.colorBackgroundFirst), mm.getCurrentTextColor());
        Button pixel = activity.findViewById(R.id.buttonPixel);
        assertEquals(colour(R.color.colorBackgroundSecond), ((ColorDrawable) pixel.getBackground()).getColor());
        assertEquals(colour(R.color.accent), pixel.getCurrentTextColor());
        // 152.4 x 101.6 mm is 6 x 4 inches, a 3:2 shape, unlike the 4:3 pixel defaults.
        assertEquals("152.4", text(activity, R.id.editTextWidth));
        assertEquals("101.6", text(activity, R.id.editTextHeight));
        assertEquals("<= 450 mm", text(activity, R.id.textViewMaxValue));
        EditText width = activity.findViewById(R.id.editTextWidth);
        assertTrue((width.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        // Both a second decimal digit and a value above the 450 mm limit are refused, leaving the
        // previous text.
        width.setText("152.456");
        assertEquals("152.4", text(activity, R.id.editTextWidth));
        width.setText("1524.5");
        assertEquals("152.4", text(activity, R.id.editTextWidth));
        idle();
        // After layout the frame takes the 3:2 shape of the mm sizes.
        assertEquals(3 / 2f, activity.imageViewLayout.getWidth() / (float) activity.imageViewLayout.getHeight(), 0.01f);
        // A fresh open still shows 152.4, so the chosen unit outlives the activity.
        assertEquals("152.4", text(open(), R.id.editTextWidth));
    }

    @Test
    public void typingRevertsInvalidEditsAndDoneStoresTheSizes() {
        ResizeActivity activity = open();
        EditText width = activity.findViewById(R.id.editTextWidth);
        // 5000 is above the 4000 pixel limit, so the edit is undone.
        width.setText("5000");
        assertEquals("800", text(activity, R.id.editTextWidth));
        // An empty width confirmed with Done becomes 10.
        width.setText("");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("10", text(activity, R.id.editTextWidth));
        SaveTest.type(activity, R.id.editTextHeight, "500");
        // Reopening shows both values, so confirmed sizes outlive the activity.
        activity = open();
        assertEquals("10", text(activity, R.id.editTextWidth));
        assertEquals("500", text(activity, R.id.editTextHeight));
    }

    @Test
    public void chainDerivesTheOtherSideFromTheFocusedOne() {
        ResizeActivity activity = open();
        EditText width = activity.findViewById(R.id.editTextWidth);
        EditText height = activity.findViewById(R.id.editTextHeight);
        // The chain derives from whichever field has focus, so width is focused before linking;
        // linking also hides the swap button.
        width.requestFocus();
        activity.findViewById(R.id.imageButtonChain).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.buttonExchangeSize).getVisibility());
        SaveTest.type(activity, R.id.editTextWidth, "1000");
        // 1000 wide at the 4:3 shared by the photo and the 800 x 600 defaults gives 750 high.
        assertEquals("750", text(activity, R.id.editTextHeight));
        height.requestFocus();
        // The focused field's text takes the accent3 colour.
        assertEquals(colour(R.color.accent3), height.getCurrentTextColor());
        height.setText("5000");
        // An over-limit height is reverted before anything is derived from it.
        assertEquals("750", text(activity, R.id.editTextHeight));
        SaveTest.type(activity, R.id.editTextHeight, "300");
        // Typing 300 into the focused height derives 300 x 4/3 = 400 for width.
        assertEquals("400", text(activity, R.id.editTextWidth));
        activity.findViewById(R.id.imageButtonChain).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonExchangeSize).getVisibility());
    }

    @Test
    public void swapExchangesWidthAndHeight() {
        ResizeActivity activity = open();
        activity.findViewById(R.id.buttonExchangeSize).performClick();
        assertEquals("600", text(activity, R.id.editTextWidth));
        assertEquals("800", text(activity, R.id.editTextHeight));
    }

    @Test
    public void backClosesTheResizeScreen() {
        ResizeActivity activity = open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void workspaceResizeKeepsThePhotoCoveringTheFrame() {
        ResizeActivity activity = open();
        int before = activity.imageViewLayout.getWidth();
        // Hiding the bottom controls gives the workspace more room, so after layout the frame's
        // width changes.
        activity.findViewById(R.id.linearLayoutControlsBottom).setVisibility(View.GONE);
        idle();
        assertTrue(activity.imageViewLayout.getWidth() != before);
        // The photo's matrix scale after the refit must be a positive number, not NaN, and the
        // photo must still cover the new frame.
        float scale = Imagesize.getScale(((ImageView) activity.findViewById(R.id.imageViewPhoto)).getImageMatrix());
        assertTrue(scale > 0 && !Float.isNaN(scale));
        assertTrue(covered(activity, 1200, 900));
    }
}
