/*
 * Checks what the save buttons write: a PNG in Pictures/Photo Resizer under external storage with
 * a digit-pattern name, at the size typed in the chosen unit, plus the static path, URI and size
 * text that ShareActivity later reads. It also calls Imagesize's resizeBitmap and saveJpeg
 * directly for their edge cases. type and save are helpers that ResizeActivityTest uses too.
 */
package elrirex.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    /**
     * Focuses first because, when the sizes are chained, the focused field decides which side is
     * derived; Done then commits the value.
     */
    static void type(ResizeActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Presses the save button and reads back the PNG it wrote. */
    static Bitmap save(ResizeActivity activity, int id) {
        // Cleared first, so a press that writes nothing fails at new File(null) instead of reading
        // an earlier save's path.
        ResizeActivity.savedPath = null;
        activity.findViewById(id).performClick();
        File file = new File(ResizeActivity.savedPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Photo Resizer"), file.getParentFile());
        // Checks the name by its digit pattern only: eight digits, an underscore, six digits.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.png"));
        assertEquals(Uri.fromFile(file), ResizeActivity.savedUri);
        // The size text must match the formatted length of the file actually on disk.
        assertEquals(ResizeActivity.getStringSizeLengthFile(file.length()), ResizeActivity.fileSize);
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void saveWritesTheFrameAtTheTypedSizeInEveryUnit() {
        ResizeActivity activity = ResizeActivityTest.open();
        Bitmap saved = save(activity, R.id.buttonSave);
        assertEquals("Image Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The centre pixel of the 800 x 600 output holds the photo's red, so the photo was drawn
        // into it.
        assertEquals(Color.RED, saved.getPixel(400, 300));
        type(activity, R.id.editTextWidth, "640");
        type(activity, R.id.editTextHeight, "480");
        ResizeActivityTest.idle();
        saved = save(activity, R.id.buttonSave);
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        activity.findViewById(R.id.buttonMm).performClick();
        ResizeActivityTest.idle();
        saved = save(activity, R.id.buttonSave);
        // The mm sizes 152.4 x 101.6 come out as 152 x 102 pixels, each rounded to the nearest
        // whole number.
        assertEquals(152, saved.getWidth());
        assertEquals(102, saved.getHeight());
    }

    @Test
    public void saveAndShareOpensTheShareScreen() {
        ResizeActivity activity = ResizeActivityTest.open();
        // The other button, R.id.save, also writes the file and then opens ShareActivity.
        save(activity, R.id.save);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertTrue(((ImageView) share.findViewById(R.id.imageViewShare)).getDrawable() != null);
        assertEquals(ResizeActivity.savedPath, ((TextView) share.findViewById(R.id.textViewSharePath)).getText().toString());
        assertEquals(ResizeActivity.fileSize, ((TextView) share.findViewById(R.id.textViewShareSize)).getText().toString());
        share.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser puts the ACTION_SEND intent inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(ResizeActivity.savedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void resizeBitmapGivesALiveBitmapOfTheTargetSize() {
        // copy with isMutable false gives an immutable bitmap; resizing it to its own size must
        // still return one that is not recycled.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(Imagesize.resizeBitmap(photo, 40, 30).isRecycled());
        // A square source to 500 x 900, and a wide source to a taller target, must both come out
        // at exactly the target size.
        Bitmap heightFirst = Imagesize.resizeBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888), 500, 900);
        assertEquals(500, heightFirst.getWidth());
        assertEquals(900, heightFirst.getHeight());
        Bitmap taller = Imagesize.resizeBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 500, 800);
        assertEquals(500, taller.getWidth());
        assertEquals(800, taller.getHeight());
    }

    @Test
    public void saveJpegReportsAFileItCannotWrite() {
        // saveJpeg reads the output size from Glob, so these are set before the call.
        Glob.width = 40;
        Glob.height = 30;
        // The parent folder does not exist, so writing must fail with IOException instead of
        // returning quietly.
        File missing = new File(Environment.getExternalStorageDirectory(), "no such folder/photo.jpg");
        assertThrows(IOException.class, () -> Imagesize.saveJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), missing, 72, 98));
    }
}
