/*
 * Drives MainActivity under Robolectric, answering its gallery request by hand. A picked file URI
 * must open ResizeActivity showing that photo's name and pixel size, and a cancelled pick must
 * finish the activity. Robolectric records started activities without launching them, so the test
 * builds ResizeActivity itself from the recorded intent.
 */
package elrirex.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared with ResizeActivityTest and SaveTest; their 640 x 480 assertions assume this file
     * decodes to that size.
     */
    static final Uri PHOTO = Uri.fromFile(new File("src/test/resources/photo.jpg").getAbsoluteFile());

    @Test
    public void pickedPhotoOpensTheResizeScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // receiveResult calls onActivityResult directly, so the pick never leaves the process.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ResizeActivity.class.getName(), next.getComponent().getClassName());
        ResizeActivity resize = Robolectric.buildActivity(ResizeActivity.class, next).setup().get();
        assertEquals("photo.jpg", ResizeActivityTest.text(resize, R.id.textViewImageInfoName));
        assertEquals("640 x 480", ResizeActivityTest.text(resize, R.id.textViewImageInfoSize));
    }

    @Test
    public void cancelledPickClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // A null data intent with RESULT_CANCELED skips loading, yet finish still runs.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
