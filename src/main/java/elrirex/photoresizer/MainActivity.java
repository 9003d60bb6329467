/*
 * Starts a gallery pick as soon as the activity is created, decodes the returned photo into static
 * fields and hands over to ResizeActivity, then finishes whatever the result was. The bitmap and
 * its path live in static fields rather than intent extras, so ResizeActivity reads them directly.
 * loadPhoto is shared with ResizeActivity's load button, so both ways of choosing a photo fill the
 * same fields.
 */
package elrirex.photoresizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: asks for a photo from the gallery and opens ResizeActivity with it. A cancelled
 * pick closes the app.
 */
public class MainActivity extends Activity {
    /**
     * Request code matched in onActivityResult; results carrying any other code are ignored.
     */
    private static final int SELECT_FILE = 2;
    public static Bitmap Main_Pic1;
    public static String Path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A failed decode throws out of loadPhoto before startActivity, so an unreadable pick
            // is logged and the app just closes.
            if (requestCode == SELECT_FILE && resultCode == RESULT_OK && data != null) {
                loadPhoto(this, data.getData());
                startActivity(new Intent(this, ResizeActivity.class));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after every result, so this activity never stays behind the resize screen.
        finish();
    }

    /**
     * Loads a picked photo into Main_Pic1 and its file path into Path, for the start and for
     * ResizeActivity's load button.
     */
    static void loadPhoto(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // decodeStream returns null instead of throwing for data it cannot read, so this turns
        // that case into the IOException callers already handle.
        if (bitmap == null) throw new IOException("Not an image: " + uri);
        // Main_Pic1 and Path change only after a successful decode, so a failed pick leaves the
        // previous photo in place.
        Main_Pic1 = bitmap;
        Path = ResizeActivity.getRealPathFromURI(context, uri);
    }
}
