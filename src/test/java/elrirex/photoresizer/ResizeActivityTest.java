package elrirex.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResizeActivityTest {
    static ResizeActivity open() {
        MainActivity.Main_Pic1 = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        MainActivity.Main_Pic1.eraseColor(Color.RED);
        MainActivity.Path = "/sdcard/DCIM/holiday.jpg";
        ResizeActivity activity = Robolectric.buildActivity(ResizeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return activity;
    }

    static String text(ResizeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
        assertEquals(4 / 3f, frame.getWidth() / (float) frame.getHeight(), 0.01f);
        RectF photo = new RectF(0, 0, 1200, 900);
        ((ImageView) activity.findViewById(R.id.imageViewPhoto)).getImageMatrix().mapRect(photo);
        System.out.println(frame.getWidth() + "x" + frame.getHeight() + " " + photo);
        assertTrue(photo.contains(new RectF(0, 0, frame.getWidth(), frame.getHeight())));
    }
}
