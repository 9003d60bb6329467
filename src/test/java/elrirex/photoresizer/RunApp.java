/*
 * Follows the same path as the picked-photo test in MainActivityTest, then renders the whole
 * window into a bitmap with View.draw, writes it as a PNG and prints where it went. The two looper
 * idles match ResizeActivityTest.open and idle, so the delayed refit has run before the picture is
 * taken.
 */
package elrirex.photoresizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app with Robolectric as its host: launches MainActivity, answers its gallery pick
 * with the photo named by -Dphoto, and writes a picture of the resize screen to target/.
 * Not a test: run it with mvn -B -q test -Dtest=RunApp -Dphoto=some.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // Without -Dphoto it falls back to the test resource photo.
        File photo = new File(System.getProperty("photo", "src/test/resources/photo.jpg")).getAbsoluteFile();
        ShadowActivity host = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ResizeActivity activity = Robolectric.buildActivity(ResizeActivity.class, host.getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only because setup ran layout; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/screen.png").getAbsoluteFile();
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream stream = new FileOutputStream(out)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out);
    }
}
